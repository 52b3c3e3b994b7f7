/*
 * On a tab change, moves focus to the tab folder and updates the window's result actions according
 * to whether a docs view is now selected.
 */
package t3.eldanex.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TabFolderSelectionListener extends SelectionAdapter {
    final ResultTabFolder owner;

    TabFolderSelectionListener(ResultTabFolder owner) { this.owner = owner; }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.tabFolder.setFocus();
        owner.appWindow.updateResultActions(owner.getShell(), owner.getSelectedDocsView() != null);
    }
}
