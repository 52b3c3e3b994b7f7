/*
 * Handler for the previous arrow button; steps back one match, wrapping from the first match to
 * the last.
 */
package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PreviousSelectionListener extends SelectionAdapter {
    final FindReplaceBar bar;

    PreviousSelectionListener(FindReplaceBar bar) {
        this.bar = bar;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        bar.searchBackward();
    }
}
