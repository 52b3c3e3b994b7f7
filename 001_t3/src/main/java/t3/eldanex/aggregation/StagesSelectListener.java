/*
 * Selection listener that sets the composite's focus mode to STAGES on any selection. This is the
 * same effect StagesFocusListener has when focus is gained.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.GuiConstants;

class StagesSelectListener extends SelectionAdapter {
    final AggregationComposite controller;

    StagesSelectListener(AggregationComposite controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.controller.focusMode = GuiConstants.STAGES;
    }
}
