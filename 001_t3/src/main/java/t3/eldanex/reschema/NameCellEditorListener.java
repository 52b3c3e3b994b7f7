package t3.eldanex.reschema;

import com.google.common.base.Strings;

import org.eclipse.jface.viewers.ICellEditorListener;

import app.utils.document.CollectionItem;

class NameCellEditorListener implements ICellEditorListener {

	final Object target;
	final NameEditingSupport editingSupport;
	
	NameCellEditorListener(final NameEditingSupport editingSupport, final Object target) {
		this.editingSupport = editingSupport;
		this.target = target;
	}

	@Override
	public void applyEditorValue() {
	}

	/**
	 * Cancelling the edit of an item that is still unnamed removes it. In every case the editingName
	 * flag is cleared again.
	 */
	@Override
	public void cancelEditor() {
		CollectionItem item = (CollectionItem)target;
		if (Strings.isNullOrEmpty(item.getName())) {
			((CollectionItem)item.getParent()).removeChild(item);
			editingSupport.owner.sourceTree.remove(target);
		}
		editingSupport.owner.editingName = false;
		editingSupport.owner.updateSourceButtons();
	}

	@Override
	public void editorValueChanged(final boolean oldValidState, final boolean newValidState) {
	}
}
