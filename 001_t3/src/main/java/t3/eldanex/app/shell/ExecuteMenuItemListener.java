/*
 * Handles selection of the context-menu "Execute Prompt" item by submitting the prompt of the
 * terminal that owns the menu listener.
 */
package t3.eldanex.app.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExecuteMenuItemListener extends SelectionAdapter {

    final ExecuteMenuListener menuListener;

    ExecuteMenuItemListener(ExecuteMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        menuListener.terminal.submitPrompt();
    }

}
