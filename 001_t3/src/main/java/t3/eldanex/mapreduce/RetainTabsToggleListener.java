/*
 * Toggles whether earlier result tabs are kept between runs. It swaps the button icon, saves the
 * choice to the application properties and then calls fireStateChanged.
 */
package t3.eldanex.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.appprops.AppProperties;
import app.utils.gui.GuiConstants;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;

class RetainTabsToggleListener extends SelectionAdapter {

    final MapReduceTab owner;

    RetainTabsToggleListener(MapReduceTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        owner.focusLevel = GuiConstants.TOP_LEVEL_TAB;
        // RunJobListener reads this flag before each run to decide whether to close the result
        // tabs.
        owner.retainResults = !owner.retainResults;
        owner.retainTabsItem.setImage(IconRegistry.getIcon(owner.retainResults ? IconKey.RetainTabsToggled : IconKey.RetainTabs));

        AppProperties.getInstance().setRetainPrevMapReduceResultTabs(owner.retainResults);
        AppProperties.getInstance().save();

        owner.fireStateChanged();
    }
}
