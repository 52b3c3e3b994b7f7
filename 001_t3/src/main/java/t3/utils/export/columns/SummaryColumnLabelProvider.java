/*
 * Fills a tree column from ExportTreeNode values: the icon name as cell text and the node's detail
 * as tooltip, faded for stale nodes.
 */
package t3.utils.export.columns;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import t3.utils.export.tab.ExportTreeNode;
import app.utils.gui.ColorUtils;
import t3.utils.gui.theming.Theme;

/**
 * A {@link ColumnLabelProvider} that knows how to display an {@link ExportTreeNode}'s .getIconName()
 */
public class SummaryColumnLabelProvider extends ColumnLabelProvider {

    @Override
    public String getText(Object element) {
        // The visible text is the icon name string itself, not an image; the fuller detail appears
        // only on hover through getToolTipText.
        return ((ExportTreeNode) element). getIconName();
    }

    @Override
    public String getToolTipText(Object element) {
        return ((ExportTreeNode) element).getDetail();
    }

    @Override
    public Color getForeground(Object element) {
        return ((ExportTreeNode) element).isStale()? ColorUtils.fade(Theme.getColor("text"), 100): super.getForeground(element);
    }
}
