/*
 * Handler for the Replace menu item; asks the host to open the bar with the replace row shown.
 */
package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenReplaceListener extends SelectionAdapter {
    final FindReplaceBar bar;

    OpenReplaceListener(FindReplaceBar bar) {
        this.bar = bar;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        bar.host.showFindBar(true, true);
    }
}
