/*
 * Case toggle handler: it marks the search dirty and reruns it without a direction, so the count
 * is redone with the new case option and the first match is selected.
 */
package app.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CaseSelectionListener extends SelectionAdapter {
    final FindReplaceBar bar;

    CaseSelectionListener(FindReplaceBar bar) {
        this.bar = bar;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        bar.markDirty();
        bar.search(bar.findText.getText(), SWT.NONE, bar.caseButton.getSelection());
    }
}
