/*
 * Closes the closeable tabs in the results folder and marks the top-level tab as focused; tabs
 * that cannot be closed stay open.
 */
package t3.eldanex.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.GuiConstants;
import t3.utils.widgets.SwtHelper;

class CloseAllListener extends SelectionAdapter {

    final MapReduceTab owner;

    CloseAllListener(MapReduceTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        owner.focusLevel = GuiConstants.TOP_LEVEL_TAB;
        SwtHelper.closeCloseableTabs(owner.resultsTabFolder);
    }
}
