/*
 * Hides source tree items that the dialog's filter pass did not mark visible.
 */
package t3.eldanex.fieldedit;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

import app.utils.document.DocumentField;

class SourceFieldFilter extends ViewerFilter
{
	final ChangeSourceFieldDialog dialog;
	
	SourceFieldFilter(ChangeSourceFieldDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element)
	{
		if (dialog.filterActive)
		{
			DocumentField docField = (DocumentField)element;
			// When filtering is on, the Boolean attribute stored under this class decides the
			// result; a field that carries no such attribute, such as one the last filter pass
			// never reached, is shown.
			return (Boolean) docField.findAttributeLocal(SourceFieldFilter.class).orElse(true);
		}
		
		return true;
	}
}
