/*
 * Marks the results tab as focused and then calls refreshState, which runs after focusLevel has
 * already been updated.
 */
package t3.eldanex.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.GuiConstants;

class ResultsSelectListener extends SelectionAdapter {

    final MapReduceTab owner;

    ResultsSelectListener(MapReduceTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        owner.focusLevel = GuiConstants.RESULTS_TAB;
        owner.refreshState();
    }
}
