/*
 * Marks the top-level tab as focused when it gains focus; unlike StagesFocusListener, it does not
 * call refreshState.
 */
package t3.eldanex.mapreduce;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.utils.gui.GuiConstants;

class TopLevelFocusListener extends FocusAdapter {

    final MapReduceTab owner;

    TopLevelFocusListener(MapReduceTab owner) {
        this.owner = owner;
    }

    @Override
    public void focusGained(FocusEvent event) {
        owner.focusLevel = GuiConstants.TOP_LEVEL_TAB;
    }
}
