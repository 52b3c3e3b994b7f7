/*
 * Draws the Name column. The icon is a 20×16 tile in the node's stored colour, overlaid with
 * optional text from the view's labeler and then with a group or server icon. The text is the
 * node's name. The foreground comes from the owning view's colour provider.
 */
package app.utils.connman;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

import app.utils.gui.ImageCache;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;

class NameColumnLabelProvider extends ColumnLabelProvider {
    final ConnectionTreeView owner;

    NameColumnLabelProvider(ConnectionTreeView owner) {
        this.owner = owner;
    }

    @Override
    public Image getImage(Object element) {
        if (element instanceof final ConnectionNode a) {
            // Layer order matters: the colour tile is the base, any text decoration goes on it
            // next, and the group or server icon goes on top last.
            Image image = ImageCache.createColorTile(a.getColorStore().getColor(), 20, 16);
            // Optional overlay text comes from the view's labeler
            String textDecoration = null;
            if (owner.textProvider != null) {
                textDecoration = owner.textProvider.getLabel(element);
            }
            // With no labeler set, or a labeler that returns null, the text layer is skipped.
            if (textDecoration != null) {
                image = ImageCache.decorate(image, textDecoration);
            }
            if (a.isGroup()) {
                return ImageCache.decorate(image, IconRegistry.getIconPath(IconKey.ConnectionManagerTreeGroup));
            } else {
                return ImageCache.decorate(image, IconRegistry.getIconPath(IconKey.ConnectionManagerTreeServer));
            }
        }
        return super.getImage(element);
    }

    @Override
    public String getText(Object element) {
        // The null check is redundant, since instanceof is already false for null; a non-node gets
        // empty text.
        if (element != null && element instanceof final ConnectionNode a) {
            return a.getName();
        } else {
            return "";
        }
    }

    @Override
    public Color getForeground(Object element) {
        // The default foreground passes through the view's colour provider, if one is set.
        return owner.colorFor(element, super.getForeground(element));
    }

}
