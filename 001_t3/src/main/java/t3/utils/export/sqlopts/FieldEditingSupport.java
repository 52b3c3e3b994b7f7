package t3.utils.export.sqlopts;


import com.google.common.base.Strings;

import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.dialogs.MessageDialogs;

/**
 * Cell editing for the field list; only custom fields can be renamed.
 */
class FieldEditingSupport extends EditingSupport {
	final FieldSelectionPanel owner;
	final Composite parentComposite;

	FieldEditingSupport(FieldSelectionPanel owner, ColumnViewer viewer, Composite parentComposite) {
		super(viewer);
		this.owner = owner;
		this.parentComposite = parentComposite;
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		// The editing flag is set before refreshView so the view can show its editing state while
		// the cell editor is open.
		owner.busy = true;
		owner.updateButtonStates();
		FieldCellEditor editor = new FieldCellEditor(owner, owner.fieldTable.getTable());
		editor.addListener(new FieldCellEditorListener(this, element));
		return editor;
	}

	@Override
	protected boolean canEdit(Object element) {
		if (element instanceof FieldItem) {
			return ((FieldItem)element).isCustomField();
		}
		return false;
	}

	@Override
	protected Object getValue(Object element) {
		if (element instanceof FieldItem) {
			return ((FieldItem)element).getValue();
		}
		return null;
	}

	@Override
	protected void setValue(Object element, Object value) {
		if (!(element instanceof FieldItem)) {
			return;
		}
		// An empty or null name removes a new field's row from the viewer; an existing custom
		// field keeps its old name.
		if (Strings.isNullOrEmpty((String)value)) {
			if (!owner.items.contains(element)) {
				owner.fieldTable.remove(element);
			}
		} else {
			boolean exists = false;
			FieldItem editingField = (FieldItem)element;
			// Looks for another field that already has the new name; comparing against the edited
			// field itself counts as a match.
			FieldItem collidingField = ((List<FieldItem>) owner.items).stream().filter(f -> f.fieldName.equals(value)).findFirst().orElse(null);
			if (collidingField != null) {
				// A name taken by a different field removes a new field's row, while an existing
				// field keeps its old name; keeping its own name leaves the row unchanged.
				if (!collidingField.equals(element)) {
					MessageDialogs.showMessage(parentComposite.getShell(), "A field with that name already exists", "A field with that name already exists.");
					if (!owner.items.contains(editingField)) {
						owner.fieldTable.remove(element);
					}
				}
				exists = true;
			}
			if (!exists) {
				// A new custom field joins owner.items only when it is first given a name that is
				// not a duplicate.
				if (!owner.items.contains(editingField)) {
					owner.items.add(editingField);
				}
				editingField.setFieldName(value.toString());
				owner.fieldTable.update(element, null);
			}
		}
		// Always reports the checked names and ends editing, whatever branch ran above.
		owner.changeListener.accept(FieldItem.checkedFieldNames(owner.items));
		owner.busy = false;
		owner.updateButtonStates();
	}
}
