package t3.utils;

import org.eclipse.swt.widgets.Control;

/**
 * A tab control that can take the focus and be asked whether it may close.
 */
public interface FocusableControl {

    /** Whether the control can close now; a control with unsaved work asks the user first. */
    default boolean canClose() {
        return true;
    }

    /** Whether the control can be shown and focused: it is not disposed. */
    default boolean isFocusable() {
        // Implementations that are not SWT controls always count as focusable.
        return !(this instanceof Control) || !((Control) this).isDisposed();
    }
}
