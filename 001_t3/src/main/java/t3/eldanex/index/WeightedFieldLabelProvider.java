/*
 * Supplies the weighted fields column with each DocumentField's name, and an empty label for
 * elements of any other type.
 */
package t3.eldanex.index;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.document.DocumentField;

class WeightedFieldLabelProvider extends ColumnLabelProvider {

    final IndexEditorTab panel;

    WeightedFieldLabelProvider(IndexEditorTab panel) {
        this.panel = panel;
    }

    @Override
    public String getText(Object element) {
        if (!(element instanceof DocumentField))
            return "";
        return ((DocumentField) element).getName();
    }
}
