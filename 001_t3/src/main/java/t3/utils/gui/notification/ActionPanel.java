package t3.utils.gui.notification;

import org.eclipse.swt.widgets.Composite;

/**
 * The bottom bar of a notification with its details link and dismiss link.
 */
class ActionPanel extends Composite {

    /**
     * A plain Composite; the style is passed on unchanged.
     */
    ActionPanel(Composite parent, int style) {
        super(parent, style);
    }
}
