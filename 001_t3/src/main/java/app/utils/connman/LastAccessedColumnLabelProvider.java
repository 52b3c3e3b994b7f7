/*
 * Fills the Last Accessed column. It shows describeLastConnected for connections, empty text for
 * groups and anything that is not a ConnectionNode, and colours the text through the owning view.
 */
package app.utils.connman;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

class LastAccessedColumnLabelProvider extends ColumnLabelProvider {
    final ConnectionTreeView owner;

    LastAccessedColumnLabelProvider(ConnectionTreeView owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        if (!(element instanceof ConnectionNode)) {
            return "";
        }
        final ConnectionNode a = (ConnectionNode) element;
        if (a.isGroup()) {
            return "";
        } else {
            return a.describeLastConnected();
        }
    }

    @Override
    public Color getForeground(Object element) {
        // The column's default foreground passes through the view's colour provider, if one is
        // set.
        return owner.colorFor(element, super.getForeground(element));
    }

}
