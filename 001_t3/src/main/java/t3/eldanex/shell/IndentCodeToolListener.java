/*
 * Each press of the indent button calls indentCode on the script editor passed in at construction.
 * No other state is kept.
 */
package t3.eldanex.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Toolbar button that indents the selected lines.
 */
class IndentCodeToolListener extends SelectionAdapter {
    final ScriptEditor owner;

    IndentCodeToolListener(ScriptEditor owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.owner.indentCode();
    }
}
