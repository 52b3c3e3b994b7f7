/*
 * Relays each selection on a percentage panel control to the listener held in that panel's target
 * field, as an EXAMPLE_UPDATE event with no payload.
 */
package t3.eldanex.masking.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.fieldtree.DialogEvent;

class ExampleUpdateListener extends SelectionAdapter {
    final PercentagePanel panel;

    ExampleUpdateListener(PercentagePanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        this.panel.target.onEvent(DialogEvent.EXAMPLE_UPDATE, null);
    }
}
