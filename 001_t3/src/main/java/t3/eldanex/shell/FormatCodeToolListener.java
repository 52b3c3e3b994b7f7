/*
 * Each press of the format button calls formatCode on the script editor. The listener keeps
 * nothing besides that editor reference.
 */
package t3.eldanex.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Toolbar button that formats the script.
 */
class FormatCodeToolListener extends SelectionAdapter {
    final ScriptEditor owner;

    FormatCodeToolListener(ScriptEditor owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.owner.formatCode();
    }
}
