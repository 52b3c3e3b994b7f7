/*
 * Context-menu selection handler that reformats the script text, reached through the owning menu
 * listener's editor field.
 */
package t3.eldanex.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FormatCodeMenuListener extends SelectionAdapter {
    final ScriptEditorMenuListener owner;

    FormatCodeMenuListener(ScriptEditorMenuListener owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.owner.editor.formatCode();
    }
}
