/*
 * Labels the target database column: the cell shows the entry's database name, and the tooltip
 * names it and invites a click to edit.
 */
package t3.utils.export.collectionimport;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class DatabaseLabelProvider extends ColumnLabelProvider {

    @Override
    public String getText(final Object element) {
        return ((JsonImportEntry) element).getDatabase();
    }

    @Override
    public String getToolTipText(final Object element) {
        return "Will be inserted in database '" + ((JsonImportEntry) element).getDatabase()
                + "'\n\nClick to change";
    }

}
