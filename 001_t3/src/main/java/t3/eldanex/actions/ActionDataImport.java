/*
 * Selection listener that starts a file import through the application window for the builder's
 * current session.
 */
package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu action handler - import
 */
class ActionDataImport extends SelectionAdapter {
    final MainMenuBuilder owner;

    ActionDataImport(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.importFile(owner.session);
    }
}
