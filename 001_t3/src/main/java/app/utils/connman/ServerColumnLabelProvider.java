/*
 * Fills the DB Server column. Connections show getServerAddress, groups and non-nodes show empty
 * text, and the foreground passes through the owning view's colour provider.
 */
package app.utils.connman;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

class ServerColumnLabelProvider extends ColumnLabelProvider {
    final ConnectionTreeView owner;

    ServerColumnLabelProvider(ConnectionTreeView owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        if (element != null && element instanceof ConnectionNode) {
            final ConnectionNode a = (ConnectionNode) element;
            // A blank cell for groups matches the empty string the comparator uses for groups
            // under SERVER.
            if (a.isGroup()) {
                return "";
            } else {
                return a.getServerAddress();
            }
        } else {
            return "";
        }
    }

    @Override
    public Color getForeground(Object element) {
        return owner.colorFor(element, super.getForeground(element));
    }

}
