package t3.utils.docsview.editors;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;

import app.utils.docsview.DocumentTreeView;
import app.utils.document.CollectionItem;
import app.utils.document.RootDocument;
import app.utils.document.DocumentField;

/**
 * Renaming a field in place in the key column of the tree. Only fields of objects can be renamed,
 * not documents or array elements, and only while the view is writable.
 */
public class NameEditingSupport extends EditingSupport {

	private final DocumentTreeView view;

	public NameEditingSupport(DocumentTreeView view) {
		super(view.getViewer());
		this.view = view;
	}

	@Override
	protected boolean canEdit(Object element) {
		// Root documents are never renamed, and only children of a CollectionItem qualify.
		return element instanceof DocumentField && !(element instanceof RootDocument) && !view.isReadOnly()
				&& ((DocumentField) element).getParent() instanceof CollectionItem;
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		// A fresh plain text editor for each edit, since names need no type conversion.
		return new TextCellEditor(view.getTree());
	}

	@Override
	protected Object getValue(Object element) {
		return ((DocumentField) element).getName();
	}

	/**
	 * An empty or unchanged name is ignored.
	 */
	@Override
	protected void setValue(Object element, Object value) {
		DocumentField field = (DocumentField) element;
		String name = (String) value;
		// Null counts as empty; returning early means renameField is called only for a real
		// change.
		if (name == null || name.isEmpty() || name.equals(field.getName())) {
			return;
		}
		view.renameField(field, name);
	}
}
