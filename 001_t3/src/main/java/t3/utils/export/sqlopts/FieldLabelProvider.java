/*
 * Gives each FieldItem row its display text, with custom fields marked by a suffix, and an empty
 * label for other elements.
 */
package t3.utils.export.sqlopts;


import org.eclipse.jface.viewers.ColumnLabelProvider;

class FieldLabelProvider extends ColumnLabelProvider {
	final FieldSelectionPanel owner;

	FieldLabelProvider(FieldSelectionPanel owner) {
		this.owner = owner;
	}

	@Override
	public String getText(Object element) {
		if (element instanceof FieldItem) {
			return ((FieldItem)element).getDisplayText();
		}
		return "";
	}
}
