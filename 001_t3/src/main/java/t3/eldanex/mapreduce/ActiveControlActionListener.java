/*
 * Runs performAction on the control in the selected top-level tab, after marking the top-level tab
 * as focused. Nothing runs when no tab is selected or when its control is not an IndexState.
 */
package t3.eldanex.mapreduce;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;

import app.utils.gui.GuiConstants;

class ActiveControlActionListener extends SelectionAdapter {

    final MapReduceTab owner;

    ActiveControlActionListener(MapReduceTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        owner.focusLevel = GuiConstants.TOP_LEVEL_TAB;
        CTabItem topTab = owner.topTabFolder.getSelection();
        if (topTab != null) {
            Control control = topTab.getControl();
            if (control instanceof IndexState) {
                ((IndexState) control).performAction();
            }
        }
    }
}
