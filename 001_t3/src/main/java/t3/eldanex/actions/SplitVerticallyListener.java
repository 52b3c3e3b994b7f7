/*
 * On selection, splits the folder of the session's currently selected tab, passing SWT.VERTICAL as
 * the orientation to the session's splitTab.
 */
package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import org.eclipse.swt.SWT;

import t3.utils.swt.dock.DockItem;

/**
 * A selection splits the active tab's folder vertically.
 */
class SplitVerticallyListener extends SelectionAdapter {

    final MainMenuBuilder owner;

    SplitVerticallyListener(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        DockItem tab = owner.session.getSelectedTab();
        // With no selected tab there is nothing to split, so the action quietly does nothing.
        if (tab != null) {
            owner.session.splitTab(tab, SWT.VERTICAL);
        }
    }
}
