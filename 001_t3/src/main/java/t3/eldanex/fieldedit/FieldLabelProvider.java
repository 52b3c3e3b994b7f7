/*
 * Label provider for the field tree's only column: shows a DocumentField's name and an empty
 * string for any other element.
 */
package t3.eldanex.fieldedit;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.document.DocumentField;

class FieldLabelProvider extends ColumnLabelProvider
{
	final AddFieldDialog dialog;

	FieldLabelProvider(AddFieldDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public String getText(Object element)
	{
		if (element instanceof DocumentField) {
			return ((DocumentField) element).getName();
		} else {
			return "";
		}
	}

}
