/*
 * Selection listener that pastes through the application window into the session's focused folder,
 * read at click time so the target follows focus.
 */
package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Action handler
 */
class ActionPasteToTarget extends SelectionAdapter {
    final MainMenuBuilder owner;

    ActionPasteToTarget(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.pasteInto(owner.session.getFocusedFolder());
    }
}
