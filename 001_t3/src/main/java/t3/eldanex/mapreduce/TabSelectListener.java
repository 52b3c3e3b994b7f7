/*
 * When a tab is selected, activates it on the owner if the event carries a CTabItem. It then marks
 * the stages as focused, updates the toolbar and calls fireStateChanged, and these last steps run
 * even without an item.
 */
package t3.eldanex.mapreduce;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Widget;

import app.utils.gui.GuiConstants;

class TabSelectListener extends SelectionAdapter {

    final MapReduceTab owner;

    TabSelectListener(MapReduceTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        Widget item = selectionEvent.item;
        if (item instanceof CTabItem) {
            owner.activateTab((CTabItem) item);
        }

        owner.focusLevel = GuiConstants.STAGES;
        owner.updateToolbar(true);
        owner.fireStateChanged();
    }
}
