/*
 * Starts the owner's job after marking the top-level tab as focused.
 */
package t3.eldanex.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.GuiConstants;
import t3.utils.widgets.SwtHelper;

class RunJobListener extends SelectionAdapter {

    final MapReduceTab owner;

    RunJobListener(MapReduceTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        owner.focusLevel = GuiConstants.TOP_LEVEL_TAB;
        if (!owner.retainResults) {
            // Unless results are retained, the closeable result tabs are closed before runJob is
            // called.
            SwtHelper.closeCloseableTabs(owner.resultsTabFolder);
        }
        owner.runJob();
    }
}
