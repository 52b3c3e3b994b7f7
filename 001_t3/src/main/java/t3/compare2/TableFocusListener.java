package t3.compare2;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.utils.gui.GuiConstants;

/**
 * Focus in the overview table makes page keys move between the results tabs.
 */
class TableFocusListener extends FocusAdapter {

    final EditorFactoryBase tab;

    TableFocusListener(EditorFactoryBase tab) {
        this.tab = tab;
    }

    @Override
    public void focusGained(FocusEvent e) {
        // Only gaining focus sets the state; losing focus leaves it as it is.
        tab.tabState = GuiConstants.RESULTS_TAB;
    }
}
