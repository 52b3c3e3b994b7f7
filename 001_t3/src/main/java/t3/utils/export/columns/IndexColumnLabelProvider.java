/*
 * Shows the index of export-unit rows in a tree column, fading the colour of stale nodes.
 */
package t3.utils.export.columns;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import t3.utils.export.tab.ExportTreeNode;
import t3.utils.export.tab.ExportUnitNode;
import app.utils.gui.ColorUtils;
import t3.utils.gui.theming.Theme;

/**
 * A simple ColumnLabelProvider that knows how to display an {@link ExportTreeNode}'s .getIndex()
 */
public class IndexColumnLabelProvider extends ColumnLabelProvider {
	@Override
    public String getText(Object element) {
		ExportTreeNode node = (ExportTreeNode)element;
		// Only ExportUnitNode carries an index, so any other ExportTreeNode returns null text
		// instead of a number; an index of 3 is shown as "3".
		return node instanceof ExportUnitNode? Integer.toString(((ExportUnitNode) node).getIndex()): null;
    }

	@Override
    public Color getForeground(Object element) {
		return ((ExportTreeNode) element).isStale()? ColorUtils.fade(Theme.getColor("text"), 100): super.getForeground(element);
	}
}
