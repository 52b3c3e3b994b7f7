/*
 * Labels both the cell and the tooltip with the source's toString. The private constructor means
 * only code inside this class can create one.
 */
package t3.utils.export.collectionimport;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class ObjectLabelProvider extends ColumnLabelProvider {

    private ObjectLabelProvider() {
    }

    @Override
    public String getText(final Object element) {
        return ((JsonImportEntry) element).getSource().toString();
    }

    @Override
    public String getToolTipText(final Object element) {
        return ((JsonImportEntry) element).getSource().toString();
    }
}
