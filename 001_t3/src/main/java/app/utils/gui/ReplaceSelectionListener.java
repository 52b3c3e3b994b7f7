/*
 * Replace button handler: it replaces the current match and, after a recount, moves to the match
 * at the same index.
 */
package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReplaceSelectionListener extends SelectionAdapter {
    final FindReplaceBar bar;

    ReplaceSelectionListener(FindReplaceBar bar) {
        this.bar = bar;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        bar.replaceCurrent();
    }
}
