/*
 * Results comparison panel over two connections that, when activated, records in the owning
 * EditorFactoryBase that the results tab is the current one.
 */
package t3.compare2;

import org.eclipse.swt.widgets.Composite;

import t3.compare.compare2.view.ResultsComparePanel;
import app.utils.connman.MongoConnection;
import app.utils.gui.GuiConstants;

class ResultsCompareAdapter extends ResultsComparePanel {

        final EditorFactoryBase dialog;

        ResultsCompareAdapter(EditorFactoryBase dialog, MongoConnection conn1, MongoConnection conn2, Composite parent, EditorFactoryBase matcherRef) {
            super(conn1, conn2, parent, matcherRef);
            this.dialog = dialog;
        }

        @Override
        public void onActivated() {
            dialog.tabState = GuiConstants.RESULTS_TAB;
        }
}
