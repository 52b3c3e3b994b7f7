/*
 * Document editor that marks the results tab as current in its EditorFactoryBase whenever it is
 * activated.
 */
package t3.compare2;

import org.eclipse.swt.widgets.Composite;

import t3.compare.docs.editor.DocsEditor;
import app.utils.gui.GuiConstants;

class ResultsTabCompact extends DocsEditor {

    final EditorFactoryBase dialog;

    ResultsTabCompact(EditorFactoryBase dialog, Composite parent, boolean isAdmin) {
        super(parent, isAdmin);
        this.dialog = dialog;
    }

    @Override
    public void onActivated() {
        dialog.tabState = GuiConstants.RESULTS_TAB;
    }
}
