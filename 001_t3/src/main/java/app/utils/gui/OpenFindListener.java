/*
 * Handler for the Find menu item; asks the host to open the bar without the replace row.
 */
package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenFindListener extends SelectionAdapter {
    final FindReplaceBar bar;

    OpenFindListener(FindReplaceBar bar) {
        this.bar = bar;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        bar.host.showFindBar(true, false);
    }
}
