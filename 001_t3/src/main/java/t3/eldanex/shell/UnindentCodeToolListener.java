package t3.eldanex.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Toolbar button that unindents the selected lines.
 */
class UnindentCodeToolListener extends SelectionAdapter {
    final ScriptEditor owner;

    UnindentCodeToolListener(ScriptEditor owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Works on the editor's current selection, like the indent button; nothing from the event
        // is used.
        this.owner.unindentCode();
    }
}
