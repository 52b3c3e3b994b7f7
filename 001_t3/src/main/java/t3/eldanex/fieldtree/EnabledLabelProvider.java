/*
 * Label provider for the Enabled column that returns empty text for every element, so the column
 * shows only the viewer's checkbox.
 */
package t3.eldanex.fieldtree;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class EnabledLabelProvider extends ColumnLabelProvider {
    final MaskingUnitsPanel panel;

    EnabledLabelProvider(MaskingUnitsPanel panel) {
        this.panel = panel;
    }

    @Override
    public String getText(Object element) {
        return "";
    }
}
