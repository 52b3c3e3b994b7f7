/*
 * Labels the order column: numeric 1 reads ascending, -1 reads descending, and any other value is
 * shown through its toString, such as 2dsphere or 5.
 */
package t3.eldanex.index;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.document.DocumentField;

class OrderLabelProvider extends ColumnLabelProvider {

    final IndexEditorTab panel;

    OrderLabelProvider(IndexEditorTab panel) {
        this.panel = panel;
    }

    @Override
    @SuppressWarnings("boxing")
    public String getText(Object element) {
        if (!(element instanceof DocumentField))
            return "";

        Object value = ((DocumentField) element).getValue();
        if (value instanceof Number) {
            // intValue truncates the number, so 1.9 also reads ascending.
            int num = ((Number) value).intValue();
            if (num == 1)
                return "ascending";
            if (num == -1)
                return "descending";
        }
        return value.toString();
    }
}
