/*
 * Filter input for SqlTablesPanel: on a traversal key with text present, it accepts the value,
 * reapplies the filter and moves focus to the tree.
 */
package t3.utils.export.sqltree;

import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.widgets.Composite;

import app.utils.gui.HintTextBox;

class FilterTextBox extends HintTextBox {
    final SqlTablesPanel panel;

    FilterTextBox(SqlTablesPanel panel, Composite parent, String hint, int style) {
        super(parent, hint, style);
        this.panel = panel;
    }

    @Override
    public void handleTraverse(TraverseEvent traverseEvent) {
        if (getValue().isPresent()) {
            acceptValue();
            panel.refreshFilter();
            // Cancelling the traversal stops the default focus move, so the setFocus call decides
            // where focus goes.
            traverseEvent.doit = false;
            panel.tree.setFocus();
        }
    }
}
