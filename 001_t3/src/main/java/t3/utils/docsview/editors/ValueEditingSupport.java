package t3.utils.docsview.editors;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;

import app.utils.docsview.DocumentTreeView;
import app.utils.document.RootDocument;
import app.utils.document.DocumentField;
import t3.utils.DocumentRenderer;

/**
 * Editing a value in place in the value column of the tree, with the cell editor of the field's
 * type. Only plain values that the renderer supports can be edited, and only while the view is
 * writable.
 */
public class ValueEditingSupport extends EditingSupport {

	private final DocumentTreeView view;
	private final DocumentRenderer schema;

	public ValueEditingSupport(DocumentTreeView view, DocumentRenderer schema) {
		super(view.getViewer());
		this.view = view;
		this.schema = schema;
	}

	@Override
	protected boolean canEdit(Object element) {
		if (!(element instanceof DocumentField) || element instanceof RootDocument || view.isReadOnly()) {
			return false;
		}
		DocumentField field = (DocumentField) element;
		// Only leaf fields that have a parent and a type the renderer supports are editable.
		return field.getParent() != null && field.isLeaf() && schema.supports(field);
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		// The cell editor is chosen by the field's type on every edit.
		return EditorFactory.createCellEditor(((DocumentField) element).getFieldType(), view.getTree());
	}

	@Override
	protected Object getValue(Object element) {
		return ((DocumentField) element).getValue();
	}

	/**
	 * A cancelled edit (null) changes nothing.
	 */
	@Override
	protected void setValue(Object element, Object value) {
		// AbstractCellEditor also returns null for unparsable text, so invalid input is dropped
		// here too.
		if (value == null) {
			return;
		}
		DocumentField field = (DocumentField) element;
		// The field's current type is passed along with the new value.
		view.setFieldValue(field, field.getFieldType(), value);
	}
}
