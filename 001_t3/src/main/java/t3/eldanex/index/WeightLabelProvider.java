/*
 * Shows a weighted field's value as text in its column, with an empty string for a null value or
 * for an element that is not a DocumentField.
 */
package t3.eldanex.index;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.document.DocumentField;

class WeightLabelProvider extends ColumnLabelProvider {

    final IndexEditorTab panel;

    WeightLabelProvider(IndexEditorTab panel) {
        this.panel = panel;
    }

    @Override
    public String getText(Object element) {
        if (!(element instanceof DocumentField))
            return "";

        Object value = ((DocumentField) element).getValue();
        if (value != null)
            return value.toString();
        return "";
    }
}
