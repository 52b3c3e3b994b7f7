/*
 * Labels each import tree row with a database icon for parentless nodes and a collection icon
 * otherwise. The text is the node's original name, not its edited one.
 */
package t3.utils.export.collectionimport;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;

public class ImportImageLabelProvider extends ColumnLabelProvider {
	@Override
	public Image getImage(Object element) {
		return ((ImportNode) element).getParent() == null ? IconRegistry.getIcon(IconKey.Database) : IconRegistry.getIcon(IconKey.Collection);
	}

	@Override
	public String getText(Object element) {
		return ((ImportNode) element).getOriginalName();
	}
}
