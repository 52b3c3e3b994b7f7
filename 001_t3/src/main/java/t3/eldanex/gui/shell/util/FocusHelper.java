package t3.eldanex.gui.shell.util;

import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Focus events do not reach a control's parents, so a listener for a whole area is added to
 * every control in it.
 */
public final class FocusHelper {

    private FocusHelper() {
    }

    /** Adds the listener to the control and to all controls inside it at this time. */
    public static void addFocusListener(Control control, FocusListener listener) {
        // The same listener goes on every control, so moving focus within the area fires lost and
        // then gained.
        control.addFocusListener(listener);
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                // Recurses into nested composites; controls added later get no listener.
                addFocusListener(child, listener);
            }
        }
    }
}
