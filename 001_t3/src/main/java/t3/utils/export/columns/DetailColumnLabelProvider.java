/*
 * Shows each ExportTreeNode's path as cell text, drawn in a faded colour when the node is stale.
 */
package t3.utils.export.columns;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import t3.utils.export.tab.ExportTreeNode;
import app.utils.gui.ColorUtils;
import t3.utils.gui.theming.Theme;

/**
 * A simple ColumnLabelProvider that knows how to display an {@link ExportTreeNode}'s .getPath()
 */
public class DetailColumnLabelProvider extends ColumnLabelProvider {

    @Override
    public String getText(Object element) {
        return ((ExportTreeNode) element).getPath();
    }

    @Override
    public Color getForeground(Object element) {
        // Same stale rule as the other export columns: the theme "text" colour faded with 100,
        // otherwise the inherited foreground.
        return ((ExportTreeNode) element).isStale()? ColorUtils.fade(Theme.getColor("text"), 100): super.getForeground(element);
    }
}
