/*
 * Context-menu selection handler that runs the whole script in the editor, reached through the
 * owning menu listener's editor field.
 */
package t3.eldanex.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExecuteScriptMenuListener extends SelectionAdapter {
    final ScriptEditorMenuListener owner;

    ExecuteScriptMenuListener(ScriptEditorMenuListener owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.owner.editor.executeScript();
    }
}
