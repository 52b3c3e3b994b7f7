/*
 * The flags and the key are final, so a viewer's activation rules stay as constructed;
 * isEditorActivationEvent is the only decision point and keeps no state between events.
 */
package app.utils.gui;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.swt.SWT;

/**
 * Opens a cell editor on traversal, programmatically, on the activation key and, when enabled, on a
 * mouse click or double click.
 */
public class TableEditorActivation extends ColumnViewerEditorActivationStrategy {

    private final boolean onClick;
    private final boolean onDoubleClick;
    private final int activationKey;

    /** Click, double click and Enter open the editor. */
    public TableEditorActivation(ColumnViewer viewer) {
        // SWT.CR is the Return key code, so the keypad Enter (SWT.KEYPAD_CR) does not match the
        // default.
        this(viewer, true, true, SWT.CR);
    }

    public TableEditorActivation(ColumnViewer viewer, boolean onClick, boolean onDoubleClick, int activationKey) {
        super(viewer);
        this.onClick = onClick;
        this.onDoubleClick = onDoubleClick;
        this.activationKey = activationKey;
    }

    @Override
    protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
        switch (event.eventType) {
            // Traversal and programmatic activation ignore the flags, so moving from cell to cell
            // always keeps editing going.
            case ColumnViewerEditorActivationEvent.TRAVERSAL:
            case ColumnViewerEditorActivationEvent.PROGRAMMATIC:
                return true;
            case ColumnViewerEditorActivationEvent.MOUSE_CLICK_SELECTION:
                return onClick;
            case ColumnViewerEditorActivationEvent.MOUSE_DOUBLE_CLICK_SELECTION:
                return onDoubleClick;
            case ColumnViewerEditorActivationEvent.KEY_PRESSED:
                // Only keyCode is compared, not stateMask, so with the default key Shift+Enter
                // opens the editor too.
                return event.keyCode == activationKey;
            default:
                // Any event type not listed above never opens an editor.
                return false;
        }
    }
}
