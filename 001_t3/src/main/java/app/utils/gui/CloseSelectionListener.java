/*
 * Close button handler: it hides the bar through hide, which also tells the host the bar is
 * closed.
 */
package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CloseSelectionListener extends SelectionAdapter {
    final FindReplaceBar bar;

    CloseSelectionListener(FindReplaceBar bar) {
        this.bar = bar;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        bar.hide();
    }
}
