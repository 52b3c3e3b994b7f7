/*
 * Fills the Security column. A node that reports user authentication gets the UserAuth icon; other
 * elements get the default image. Groups and non-nodes get empty text, and connections show
 * getSecurityText. The foreground comes from the owning view's colour provider.
 */
package app.utils.connman;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;

class SecurityColumnLabelProvider extends ColumnLabelProvider {
    final ConnectionTreeView owner;

    SecurityColumnLabelProvider(ConnectionTreeView owner) {
        this.owner = owner;
    }

    @Override
    public Image getImage(Object element) {
        if (element != null && element instanceof ConnectionNode) {
            final ConnectionNode account = (ConnectionNode) element;
            // The icon depends only on hasUserAuth, so a group is shown with it too when
            // hasUserAuth is true, even though its text is empty.
            if (account.hasUserAuth()) {
                return IconRegistry.getIcon(IconKey.UserAuth);
            } else {
                // No other image is provided.
                return super.getImage(element);
            }
        }
        return super.getImage(element);
    }

    @Override
    public String getText(Object element) {
        if (element != null && element instanceof ConnectionNode) {
            final ConnectionNode a = (ConnectionNode) element;
            // Groups leave this column blank, matching the empty text the comparator uses for
            // groups under SECURITY.
            if (a.isGroup()) {
                return "";
            } else {
                return a.getSecurityText();
            }

        }
        return "";
    }

    @Override
    public Color getForeground(Object element) {
        // The default foreground passes through the view's colour provider.
        return owner.colorFor(element, super.getForeground(element));
    }

}
