/*
 * Selection listener that opens metadata editing on the GridFS tab that the application window
 * returns for the builder's session.
 */
package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gridfs.GridFsViewTab;

/**
 * Menu action handler
 */
class ActionDataInsert extends SelectionAdapter {
    final MainMenuBuilder owner;

    ActionDataInsert(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        GridFsViewTab viewTab = owner.appWindow.getGridFsTab(owner.session);
        // When the window has no GridFS tab for the session, the lookup gives null and the click
        // is ignored.
        if (viewTab != null) {
            viewTab.editMetaData();
        }
    }
}
