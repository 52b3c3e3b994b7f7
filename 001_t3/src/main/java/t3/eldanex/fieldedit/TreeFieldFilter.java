/*
 * Viewer filter that, while the dialog's filter is active, shows a node only when its
 * TreeFieldFilter attribute is true, treating a missing attribute as shown.
 */
package t3.eldanex.fieldedit;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

import app.utils.document.DocumentField;

class TreeFieldFilter extends ViewerFilter
{

	final AddFieldDialog dialog;
	TreeFieldFilter(AddFieldDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element)
	{
		if (dialog.filterActive) {
			return (Boolean) ((DocumentField) element).findAttributeLocal(TreeFieldFilter.class).orElse(true);

		}
		return true;
	}
}
