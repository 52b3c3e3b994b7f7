/*
 * On focus gain, runs openStages and then marks the panel's tab level as TOP_LEVEL_TAB, the value
 * TabSelectionListener replaces with STAGES.
 */
package t3.eldanex.index;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.utils.gui.GuiConstants;

class FocusTabListener extends FocusAdapter {

    final IndexEditorTab panel;

    FocusTabListener(IndexEditorTab panel) {
        this.panel = panel;
    }

    @Override
    public void focusGained(FocusEvent e) {
        panel.openStages();
        panel.tabLevel = GuiConstants.TOP_LEVEL_TAB;
    }
}
