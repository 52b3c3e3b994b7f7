/*
 * On a cancelled field-name edit, drops the row if its name is still null or empty, then gives the
 * checked names to the panel's change listener, clears busy and refreshes buttons; other events do
 * nothing.
 */
package t3.utils.export.sqlopts;

import com.google.common.base.Strings;

import org.eclipse.jface.viewers.ICellEditorListener;

class FieldCellEditorListener implements ICellEditorListener {
	final Object item;
	final FieldEditingSupport owner;

	FieldCellEditorListener(FieldEditingSupport owner, Object element) {
		this.owner = owner;
		this.item = element;
	}

	@Override
	public void applyEditorValue() {
		//nop
	}

	@Override
	public void cancelEditor() {
		if (Strings.isNullOrEmpty(((FieldItem)item).fieldName)) {
			owner.owner.fieldTable.remove(item);
		}
		owner.owner.changeListener.accept(FieldItem.checkedFieldNames(owner.owner.items));
		owner.owner.busy = false;
		owner.owner.updateButtonStates();
	}

	@Override
	public void editorValueChanged(boolean oldValidState, boolean newValidState) {
		//nop
	}
}
