/*
 * Labels the insertion mode column: the cell shows the mode's long description, and the tooltip
 * shows the mode itself with a click-to-change hint.
 */
package t3.utils.export.collectionimport;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class InsertionModeLabelProvider extends ColumnLabelProvider {

    @Override
    public String getText(final Object element) {
        return ((JsonImportEntry) element).getInsertionMode().toLongDescription();
    }

    @Override
    public String getToolTipText(final Object element) {
        return "Mode: " + ((JsonImportEntry) element).getInsertionMode() + "'\n\nClick to change";
    }
}
