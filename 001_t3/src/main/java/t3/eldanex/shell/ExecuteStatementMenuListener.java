/*
 * Context-menu selection handler that runs the statement at the caret, reached through the owning
 * menu listener's editor field.
 */
package t3.eldanex.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExecuteStatementMenuListener extends SelectionAdapter {
    final ScriptEditorMenuListener owner;

    ExecuteStatementMenuListener(ScriptEditorMenuListener owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.owner.editor.executeStatement();
    }
}
