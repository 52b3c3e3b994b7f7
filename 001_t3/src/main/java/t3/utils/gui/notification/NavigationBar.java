package t3.utils.gui.notification;

import org.eclipse.swt.widgets.Composite;

/**
 * The bar of a notification stack with the counter and the previous/next buttons.
 */
class NavigationBar extends Composite {

    NavigationBar(Composite parent, int style) {
        super(parent, style);
    }
}
