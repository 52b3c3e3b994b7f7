/*
 * Text cell editor for the names of column mappings. Only visible column mappings are editable,
 * and a new name is written back only when it is a String that differs from the current name.
 */
package t3.eldanex.editors;

import java.util.Objects;

import org.eclipse.jface.viewers.TreeViewer;

import t3.utils.TextUtils;
import t3.utils.widgets.TextCellEditingSupport;
import t3.utils.sqlexport.mongomappings.ColumnFieldMapping;

class NameEditingSupport extends TextCellEditingSupport {
	
	public NameEditingSupport(TreeViewer viewer) {
		super(viewer);
	}

	@Override
	protected boolean canEdit(Object element) {
		if (element instanceof ColumnFieldMapping) {
			return !((ColumnFieldMapping) element).isHidden();
		}
		return false;
	}

	protected Object getValue(Object element) {
		// Casts without a check, relying on canEdit having admitted only column mappings.
		ColumnFieldMapping col = (ColumnFieldMapping) element;
		return col.getName();
	}

	protected void setValue(Object element, Object value) {
		ColumnFieldMapping col = (ColumnFieldMapping) element;
		// Non-string values and unchanged names leave the column as it is.
		if (value instanceof String && !Objects.equals(value, col.getName())) {
			col.setName(TextUtils.asString(value));
		}
	}
}
