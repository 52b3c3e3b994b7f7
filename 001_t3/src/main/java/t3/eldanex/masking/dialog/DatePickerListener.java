/*
 * Forwards every selection change of the fixed-date panel's date picker to the mask listener as a
 * METHOD_UPDATE event with no payload, so the listener can react to the new date.
 */
package t3.eldanex.masking.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.fieldtree.DialogEvent;

class DatePickerListener extends SelectionAdapter {
    final MaskEventListener target;
    final FixedDatePanel panel;

    DatePickerListener(FixedDatePanel panel, MaskEventListener listener) {
        this.panel = panel;
        this.target = listener;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.target.onEvent(DialogEvent.METHOD_UPDATE, null);
    }
}
