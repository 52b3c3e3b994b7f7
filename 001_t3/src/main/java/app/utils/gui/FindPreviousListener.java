/*
 * Handler for the Find Previous menu item; it calls searchBackward on the bar's host rather than
 * on the bar itself.
 */
package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FindPreviousListener extends SelectionAdapter {
    final FindReplaceBar bar;

    FindPreviousListener(FindReplaceBar bar) {
        this.bar = bar;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        bar.host.searchBackward();
    }
}
