/*
 * Handler for the next arrow button; searches forward through the bar, wrapping from the last
 * match to the first.
 */
package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class NextSelectionListener extends SelectionAdapter {
    final FindReplaceBar bar;

    NextSelectionListener(FindReplaceBar bar) {
        this.bar = bar;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        bar.searchForward();
    }
}
