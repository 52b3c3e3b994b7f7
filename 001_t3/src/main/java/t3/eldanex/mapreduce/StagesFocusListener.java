/*
 * Marks the stages area as focused whenever it gains focus and then calls refreshState, so the new
 * level is already set.
 */
package t3.eldanex.mapreduce;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.utils.gui.GuiConstants;

class StagesFocusListener extends FocusAdapter {

    final MapReduceTab owner;

    StagesFocusListener(MapReduceTab owner) {
        this.owner = owner;
    }

    @Override
    public void focusGained(FocusEvent event) {
        owner.focusLevel = GuiConstants.STAGES;
        owner.refreshState();
    }
}
