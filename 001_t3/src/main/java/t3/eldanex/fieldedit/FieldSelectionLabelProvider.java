/*
 * Labels each tree row with the field's name.
 */
package t3.eldanex.fieldedit;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.document.DocumentField;

class FieldSelectionLabelProvider extends ColumnLabelProvider{

    final FieldSelectionWidget widget;

    FieldSelectionLabelProvider(FieldSelectionWidget parent) {
        widget = parent;
    }

    @Override
    public String getText(Object element) {
        if (element instanceof DocumentField) {
            return ((DocumentField) element).getName();
        }
        // Any element that is not a DocumentField gets an empty label rather than a failure.
        return "";
    }
}
