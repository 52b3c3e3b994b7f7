/*
 * Focus listener that sets the composite's focus mode to STAGES whenever the watched control gains
 * focus. Losing focus changes nothing.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.utils.gui.GuiConstants;

class StagesFocusListener extends FocusAdapter {
    final AggregationComposite controller;

    StagesFocusListener(AggregationComposite controller) {
        this.controller = controller;
    }

    @Override
    public void focusGained(FocusEvent e) {
        this.controller.focusMode = GuiConstants.STAGES;
    }
}
