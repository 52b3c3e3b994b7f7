/*
 * Lets the name cell of a DocumentField row be edited as text; rows of any other type are
 * read-only and show an empty string.
 */
package t3.eldanex.index;

import org.eclipse.jface.viewers.TableViewer;

import app.utils.document.DocumentField;
import t3.utils.widgets.TextCellEditingSupport;

public class NameEditingSupport extends TextCellEditingSupport {

    public NameEditingSupport(TableViewer viewer) {
        super(viewer);
    }

    @Override
    protected boolean canEdit(Object element) {
        if (!(element instanceof DocumentField))
            return false;

        return true;
    }

    protected Object getValue(Object element) {
        if (!(element instanceof DocumentField))
            return "";
        return ((DocumentField) element).getName();
    }

    /**
     * The edited value is stored through String.valueOf, so a null becomes the text null, and the
     * row is redrawn afterwards.
     */
    protected void setValue(Object element, Object value) {
        if (!(element instanceof DocumentField))
            return;
        ((DocumentField) element).setName(String.valueOf(value));
        getViewer().update(element, null);
    }
}
