/*
 * Shows a node's current, possibly edited name in the cell. The tooltip names the import target,
 * adds the database name for collection nodes and hints that a click renames.
 */
package t3.utils.export.collectionimport;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class ImportTooltipLabelProvider extends ColumnLabelProvider {

	@Override
	public String getText(Object element) {
		return ((ImportNode) element).getName();
	}

	@Override
	public String getToolTipText(Object element) {
		final ImportNode importNode = ((ImportNode) element);
		if (importNode.getParent() == null) {
			return "This database will be imported as '" + importNode.getName() + "'\n\nClick to rename";
		}
		else {
			return "This collection will be imported as '" +
			 importNode.getName() + "' in database '" + 
			importNode.getParent().getName() + "'\n\nClick to rename";
		}
	}

}
