/*
 * Raises EXAMPLE_UPDATE with no data on the editor's target for each checkbox selection event. It
 * is added in setupExample after FixedPercentToggleHandler, so it runs after useFixedPercent has
 * been updated.
 */
package t3.eldanex.masking.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.fieldtree.DialogEvent;

class FixedPercentUpdateHandler extends SelectionAdapter {

    final SubtractPercentageEditor mDialog;

    FixedPercentUpdateHandler(SubtractPercentageEditor dialog) {
        mDialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        mDialog.target.handleEvent(DialogEvent.EXAMPLE_UPDATE, null);
    }
}
