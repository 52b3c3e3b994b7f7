/*
 * Handler for the Find Next menu item; it calls searchForward on the bar's host rather than on the
 * bar itself.
 */
package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FindNextListener extends SelectionAdapter {
    final FindReplaceBar bar;

    FindNextListener(FindReplaceBar bar) {
        this.bar = bar;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        bar.host.searchForward();
    }
}
