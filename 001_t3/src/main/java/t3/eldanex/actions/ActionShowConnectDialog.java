/*
 * Selection listener that opens the connect dialog through the application window's controller.
 */
package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Action handler - show connect dialog
 */
class ActionShowConnectDialog extends SelectionAdapter {
    final MainMenuBuilder owner;

    ActionShowConnectDialog(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The argument true is passed unchanged, and its effect is decided inside
        // showConnectDialog.
        owner.appWindow.controller.showConnectDialog(true);
    }
}
