/*
 * Selection listener that tells the application window to save its editor view. It passes no
 * session and ignores the event.
 */
package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu action handler
 */
class ActionSaveEditorView extends SelectionAdapter {
    final MainMenuBuilder owner;

    ActionSaveEditorView(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.saveEditorView();
    }
}
