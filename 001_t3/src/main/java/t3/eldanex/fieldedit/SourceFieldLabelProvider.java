/*
 * Shows each source field in the tree by its name.
 */
package t3.eldanex.fieldedit;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.document.DocumentField;

class SourceFieldLabelProvider extends ColumnLabelProvider
{
	final ChangeSourceFieldDialog dialog;
	
	SourceFieldLabelProvider(ChangeSourceFieldDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public String getText(Object obj)
	{
		if (obj instanceof DocumentField)
			return ((DocumentField)obj).getName();
		
		// Any element that is not a DocumentField gets an empty label.
		return "";
	}
}
