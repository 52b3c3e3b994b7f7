/*
 * Selection listener that calls the application window's openServer3TTab. The event is not read.
 */
package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu action handler
 */
class ActionOpenServerTab extends SelectionAdapter {
    final MainMenuBuilder owner;

    ActionOpenServerTab(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.openServer3TTab();
    }
}
