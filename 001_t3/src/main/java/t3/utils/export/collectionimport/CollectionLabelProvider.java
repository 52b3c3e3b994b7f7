/*
 * Labels the target collection column: the cell shows the entry's collection name, and the tooltip
 * names it and invites a click to edit.
 */
package t3.utils.export.collectionimport;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class CollectionLabelProvider extends ColumnLabelProvider {

    @Override
    public String getText(final Object element) {
        return ((JsonImportEntry) element).getCollection();
    }

    @Override
    public String getToolTipText(final Object element) {
        return "Will be inserted in collection '" + ((JsonImportEntry) element).getCollection()
                + "'\n\nClick to change";
    }

}
