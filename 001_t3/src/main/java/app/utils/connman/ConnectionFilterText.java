/*
 * A filter box for ConnectionTreeView. On a traverse event with a filter present, it clears the
 * filter, refreshes the owner's viewer, consumes the event and moves focus to the tree.
 */
package app.utils.connman;

import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.widgets.Composite;

import app.utils.gui.HintTextBox;

class ConnectionFilterText extends HintTextBox {
    final ConnectionTreeView owner;

    ConnectionFilterText(ConnectionTreeView owner, Composite parent, String text, int style) {
        super(parent, text, style);
        this.owner = owner;
    }

    @Override
    public void onTraverse(TraverseEvent event) {
        if (getFilter().isPresent()) {
            clearFilter();
            owner.refreshViewer();
            // Consuming the event stops the default traversal, because focus is moved to the tree
            // here.
            event.doit = false;
            owner.tree.setFocus();
        }
    }
}
