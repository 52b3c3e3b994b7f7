/*
 * Button handler that calls the tab's onClose first and only then edits the selected comparison.
 */
package t3.compare2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetAndConfigureListener extends SelectionAdapter {
    ResetAndConfigureListener(ComparisonTab comparisonTab) {
        this.owner = comparisonTab;
    }

    final ComparisonTab owner;

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.onClose();
        owner.editSelectedComparison();
    }
}
