/*
 * Selection listener that hands the menu selection to the application window's runMainMenuCommand,
 * keeping no state besides the builder.
 */
package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu action handler
 */
class ActionMainMenuCommand extends SelectionAdapter {
    final MainMenuBuilder owner;

    ActionMainMenuCommand(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.runMainMenuCommand();
    }
}
