/*
 * Shows each ExportTreeNode's description as cell text, in a faded colour for stale nodes.
 */
package t3.utils.export.columns;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import t3.utils.export.tab.ExportTreeNode;
import app.utils.gui.ColorUtils;
import t3.utils.gui.theming.Theme;

/**
 * A simple ColumnLabelProvider that knows how to display an {@link ExportTreeNode}'s .getDescription()
 */
public class NameColumnLabelProvider extends ColumnLabelProvider {
    @Override
    public String getText(Object element) {
        return ((ExportTreeNode) element).getDescription();
    }

    @Override
    public Color getForeground(Object element) {
        // Stale nodes use the theme "text" colour faded with 100, so they stand apart from current
        // rows; every other node keeps the inherited colour.
        return ((ExportTreeNode) element).isStale()? ColorUtils.fade(Theme.getColor("text"), 100): super.getForeground(element);
    }
}
