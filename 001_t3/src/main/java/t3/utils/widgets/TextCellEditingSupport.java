/*
 * Gives a JFace column a text cell editor: one TextCellEditor is built on the given composite at
 * construction and returned for every element unless a subclass overrides textEditorFor. The table
 * and tree constructors use the viewer's own control as that composite.
 */
package t3.utils.widgets;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;

public abstract class TextCellEditingSupport extends EditingSupport {
	private final TextCellEditor textEditor;

	public TextCellEditingSupport(ColumnViewer viewer, Composite composite) {
		super(viewer);
		textEditor = new TextCellEditor(composite);

	}

	public TextCellEditingSupport(TableViewer viewer) {
		this(viewer, viewer.getTable());
	}

	public TextCellEditingSupport(TreeViewer viewer) {
		this(viewer, viewer.getTree());
	}

	protected TextCellEditor textEditorFor(Object element) {
		return textEditor;
	}

	@Override
	protected boolean canEdit(Object element) {
		// Every element is editable unless a subclass overrides this.
		return true;
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		return textEditorFor(element);
	}
}
