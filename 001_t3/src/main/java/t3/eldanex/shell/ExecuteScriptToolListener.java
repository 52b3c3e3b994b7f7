/*
 * Each press of the run button calls the script editor's whole-script run. The listener keeps only
 * the editor reference it was built with.
 */
package t3.eldanex.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Toolbar button that runs the entire script.
 */
class ExecuteScriptToolListener extends SelectionAdapter {
    final ScriptEditor owner;

    ExecuteScriptToolListener(ScriptEditor owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.owner.executeScript();
    }
}
