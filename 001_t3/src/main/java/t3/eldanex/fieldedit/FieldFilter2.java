package t3.eldanex.fieldedit;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

import app.utils.document.DocumentField;

/**
 * Hides fields whose visible flag is false, but only while the dialog's filter text is non-empty.
 */
class FieldFilter2 extends ViewerFilter
{
	final ChangeSourceFieldDialog dialog;
	
	FieldFilter2(ChangeSourceFieldDialog dialog)
	{
		super();
		this.dialog = dialog;
	}

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element)
	{
		if (dialog.filterActive)
		{
			DocumentField docField = (DocumentField)element;
			return (Boolean) docField.findAttributeLocal(FieldFilter2.class).orElse(true);
		}
		
		return true;
	}
}
