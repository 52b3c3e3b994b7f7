/*
 * Submits the terminal's prompt when the toolbar run button is selected, the same call that Enter
 * makes.
 */
package t3.eldanex.app.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunButtonListener extends SelectionAdapter {

    final ShellTerminal terminal;

    RunButtonListener(ShellTerminal parent) {
        this.terminal = parent;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        terminal.submitPrompt();
    }

}
