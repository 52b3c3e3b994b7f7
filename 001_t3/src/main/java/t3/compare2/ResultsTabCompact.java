package t3.compare2;

import org.eclipse.swt.widgets.Composite;

import t3.compare.compare2.view.DocsEditor;
import app.utils.gui.GuiConstants;

class ResultsTabCompact extends DocsEditor {

    final AppWindow dialog;

    ResultsTabCompact(AppWindow dialog, Composite parent, boolean isAdmin) {
        super(parent, isAdmin);
        this.dialog = dialog;
    }

    @Override
    public void onActivated() {
        // Records this tab as selected whenever it is activated.
        dialog.selectedTab = GuiConstants.RESULTS_TAB;
    }
}
