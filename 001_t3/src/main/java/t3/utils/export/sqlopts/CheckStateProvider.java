/*
 * Tells the field viewer whether a row's check box is ticked by reading the FieldItem's checked
 * flag, and never shows it grayed.
 */
package t3.utils.export.sqlopts;


import org.eclipse.jface.viewers.ICheckStateProvider;

class CheckStateProvider implements ICheckStateProvider {
	final FieldSelectionPanel owner;

	CheckStateProvider(FieldSelectionPanel owner) {
		this.owner = owner;
	}

	@Override
	public boolean isChecked(Object element) {
		return ((FieldItem)element).checked;
	}

	@Override
	public boolean isGrayed(Object element) {
		return false;
	}
}
