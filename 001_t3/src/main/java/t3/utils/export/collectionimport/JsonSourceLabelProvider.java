/*
 * Labels the source column: the cell shows the source's display name, and the tooltip also shows
 * the target and the mode.
 */
package t3.utils.export.collectionimport;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class JsonSourceLabelProvider extends ColumnLabelProvider {

    @Override
    public String getText(final Object element) {
        return ((JsonImportEntry) element).getSource().getDisplayName();
    }

    /**
     * With display name "a.json", database "db" and collection "c", the tooltip reads "a.json", a
     * blank line, "Import in 'db.c'", a blank line, then the mode.
     */
    @Override
    public String getToolTipText(final Object element) {
        final JsonImportEntry entry = (JsonImportEntry) element;
        return entry.getSource().getDisplayName() + "\n\nImport in '" + entry.getDatabase() + "."
                + entry.getCollection() + "'\n\nInsertion mode: " + entry.getInsertionMode();
    }
}
