package t3.eldanex.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Toolbar button that runs the statement at the caret.
 */
class ExecuteStatementToolListener extends SelectionAdapter {
    final ScriptEditor owner;

    ExecuteStatementToolListener(ScriptEditor owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Runs only the statement at the caret, not the whole script.
        this.owner.executeStatement();
    }
}
