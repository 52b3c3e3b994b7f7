package t3.compare2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.GuiConstants;

/**
 * Choosing one of the results tabs makes page keys move between the results tabs.
 */
class TabSelectionListener extends SelectionAdapter {

    final EditorFactoryBase tab;

    TabSelectionListener(EditorFactoryBase tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Set on every selection; which tab was chosen is not checked.
        tab.tabState = GuiConstants.RESULTS_TAB;
    }
}
