package t3.utils.gui.notification;

import org.eclipse.swt.widgets.Composite;

/**
 * The body of a notification (icon, title, message).
 */
class NotificationPanel extends Composite {

    /**
     * A plain Composite; the style is passed on unchanged.
     */
    NotificationPanel(Composite parent, int style) {
        super(parent, style);
    }
}
