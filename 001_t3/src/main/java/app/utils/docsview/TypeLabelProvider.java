package app.utils.docsview;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

import app.utils.document.DocumentField;
import t3.utils.DocumentRenderer;

/**
 * The type column of the tree: the description of each field's type, greyed for fields whose
 * type the renderer cannot show. Other elements show nothing.
 */
class TypeLabelProvider extends ColumnLabelProvider {

	final Display display;
	final DocumentRenderer renderer;

	TypeLabelProvider(Display display, DocumentRenderer renderer) {
		this.display = display;
		this.renderer = renderer;
	}

	@Override
	public String getText(Object element) {
		if (element instanceof DocumentField) {
			return ((DocumentField) element).getFieldType().getDescription();
		}
		// Elements that are not fields get empty text rather than null.
		return "";
	}

	@Override
	public Color getForeground(Object element) {
		if (element instanceof DocumentField && !renderer.supports((DocumentField) element)) {
			// System colours belong to the display and must not be disposed, so none are created
			// here.
			return display.getSystemColor(org.eclipse.swt.SWT.COLOR_DARK_GRAY);
		}
		// Fields the renderer supports, and all other elements, keep the viewer's normal colour.
		return super.getForeground(element);
	}
}
