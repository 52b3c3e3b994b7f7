/*
 * Edits a DocumentField's value as text: the current value is shown through toString, or empty
 * when null, and only whole numbers are written back, as Integer.
 */
package t3.eldanex.index;

import org.eclipse.jface.viewers.TableViewer;

import app.utils.document.DocumentField;
import t3.utils.widgets.TextCellEditingSupport;

public class ValueEditingSupport extends TextCellEditingSupport {

    public ValueEditingSupport(TableViewer viewer) {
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

        Object value = ((DocumentField) element).getValue();
        if (value == null)
            return "";

        return value.toString();
    }

    @SuppressWarnings("boxing")
    protected void setValue(Object element, Object value) {
        if (!(element instanceof DocumentField))
            return;

        if (!(value instanceof String))
            return;

        String strValue = (String) value;
        // Text that does not parse as an int, such as 2.5 or abc, is dropped silently and the old
        // value stays; 10 is stored as Integer 10 and the row redrawn.
        int idx;
        try {
            idx = Integer.parseInt(strValue);
        } catch (NumberFormatException e) {
            return;
        }

        ((DocumentField) element).setValue(idx);
        getViewer().update(element, null);
    }
}
