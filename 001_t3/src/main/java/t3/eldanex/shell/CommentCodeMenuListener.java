/*
 * Context-menu selection handler that toggles line comments in the script editor, reached through
 * the owning menu listener's editor field.
 */
package t3.eldanex.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CommentCodeMenuListener extends SelectionAdapter {
    final ScriptEditorMenuListener owner;

    CommentCodeMenuListener(ScriptEditorMenuListener owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.owner.editor.commentCode();
    }
}
