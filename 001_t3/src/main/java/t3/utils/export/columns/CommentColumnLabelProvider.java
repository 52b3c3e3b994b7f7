/*
 * Supplies cell text, tooltip and colour for an ExportTreeNode column: the node's label as text
 * and its tooltip as hover text.
 */
package t3.utils.export.columns;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import t3.utils.export.tab.ExportTreeNode;
import app.utils.gui.ColorUtils;
import t3.utils.gui.theming.Theme;

/**
 * A {@link ColumnLabelProvider} that knows how to display an {@link ExportTreeNode}'s .getLabel()
 */
public class CommentColumnLabelProvider extends ColumnLabelProvider {

    @Override
    public String getText(Object element) {
        return ((ExportTreeNode) element).getLabel();
    }

    @Override
    public String getToolTipText(Object element) {
        return ((ExportTreeNode) element).getTooltip();
    }

    @Override
    public Color getForeground(Object element) {
        // Stale nodes draw in the theme's "text" colour run through ColorUtils.fade with 100,
        // others in the inherited colour; an element that isn't an ExportTreeNode fails the cast.
        return ((ExportTreeNode) element).isStale()? ColorUtils.fade(Theme.getColor("text"), 100): super.getForeground(element);
    }
}
