/*
 * Each press of the tool button calls executeSelection on the script editor passed in at
 * construction. No other state is kept.
 */
package t3.eldanex.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Toolbar button that runs the selected text.
 */
class ExecuteSelectionToolListener extends SelectionAdapter {
    final ScriptEditor owner;

    ExecuteSelectionToolListener(ScriptEditor owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.owner.executeSelection();
    }
}
