/*
 * Selection listener that copies to the clipboard by passing the builder's current session to the
 * application window's copy method.
 */
package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Action handler - copies to clipboard
 */
class ActionClipboardCopy extends SelectionAdapter {
    final MainMenuBuilder owner;

    ActionClipboardCopy(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.copyToClipboard(owner.session);
    }
}
