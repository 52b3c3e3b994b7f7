/*
 * Selection listener that toggles the application window's tool bar each time its item is
 * selected, reading nothing from the event.
 */
package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Handler - toggles the tool bar
 */
class ActionShowHelp extends SelectionAdapter {
    final MainMenuBuilder owner;

    ActionShowHelp(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.toggleToolBar();
    }
}
