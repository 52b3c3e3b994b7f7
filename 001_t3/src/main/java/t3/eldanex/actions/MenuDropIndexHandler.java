/*
 * Menu listener that, each time the index menu opens, enables three items from the tree view's
 * index menu state and the connection status, and relabels the drop item. On hide it clears the
 * drop item's Delete accelerator, so that key is bound only while the menu is shown.
 */
package t3.eldanex.actions;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

import app.utils.gui.AcceleratorMenuItem;

/**
 * Menu drop down handler - enables the index actions matching the tree view state
 */
class MenuDropIndexHandler extends MenuAdapter {
    final MainMenuBuilder owner;
    /**
     * Items are supplied by the builder, and only their enabled state, text and accelerator are
     * changed here.
     */
    final AcceleratorMenuItem firstItem, secondItem,  dropIndexItem;

    MenuDropIndexHandler(MainMenuBuilder owner, AcceleratorMenuItem firstItem, AcceleratorMenuItem secondItem, AcceleratorMenuItem dropIndexItem) {
        this.owner = owner;
        this.firstItem = firstItem;
        this.secondItem = secondItem;
        this.dropIndexItem = dropIndexItem;
    }

    @Override
    public void menuShown(MenuEvent e) {
        OpenConnectionsTreeView treeView = owner.appWindow.getTreeView();

        DocumentFlags flags = treeView.getIndexMenuState();
        // Each item needs a connection and at least one selected index, plus its own flag. For
        // example, connected with two indexes selected but flags.drop false leaves Drop disabled.
        boolean ok = owner.isConnected() && !treeView.getSelectedIndexes().isEmpty();

        firstItem.setEnabled(ok && flags.edit);
        secondItem.setEnabled(ok && flags.openTab);

        // drop
        dropIndexItem.setText("Drop " + (flags.multiple ?  "Indices" : "Index"));
        // The text set just above reads Drop Indices when flags.multiple holds, else Drop Index.
        dropIndexItem.setEnabled(ok && flags.drop);
        dropIndexItem.setAccelerator(SWT.DEL);
    }

    @Override
    public void menuHidden(MenuEvent e) {
        dropIndexItem.setAccelerator(0);
    }
}
