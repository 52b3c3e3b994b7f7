package t3.utils.listeners;

import org.eclipse.swt.widgets.Menu;

/**
 * Told when a context menu is about to show, so it can be filled, and when it was hidden.
 */
public interface MenuVisibilityListener {

    /**
     * Items added to the menu here are visible when it opens.
     */
    void onMenuShown(Menu menu);

    void onMenuHidden(Menu menu);
}
