/*
 * Selection listener that asks the application window to open properties for the selected index,
 * with no checks of its own.
 */
package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Server menu action handler
 */
class ActionOpenSelectedIndexProperties extends SelectionAdapter {
    final MainMenuBuilder owner;

    ActionOpenSelectedIndexProperties(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.openSelectedIndexProperties();
    }
}
