/*
 * Sends a METHOD_UPDATE event with no payload to the mask listener each time the fixed-date
 * panel's time picker changes, matching what the date picker's listener does.
 */
package t3.eldanex.masking.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.fieldtree.DialogEvent;

class TimePickerListener extends SelectionAdapter {
    final MaskEventListener target;
    final FixedDatePanel panel;

    TimePickerListener(FixedDatePanel panel, MaskEventListener listener) {
        this.panel = panel;
        this.target = listener;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.target.onEvent(DialogEvent.METHOD_UPDATE, null);
    }
}
