/*
 * Reaches the script editor through the context-menu listener that created it. It runs the
 * editor's selection on each click of the menu item.
 */
package t3.eldanex.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context-menu action that runs the selected text.
 */
class ExecuteSelectionMenuListener extends SelectionAdapter {
    final ScriptEditorMenuListener owner;

    ExecuteSelectionMenuListener(ScriptEditorMenuListener owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.owner.editor.executeSelection();
    }
}
