/*
 * Labels related-collection rows as collection@database; for example, collection orders in
 * database shop shows orders@shop.
 */
package t3.eldanex.fieldedit;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.eldanex.reschema.CollectionRef;

class RelatedCollectionLabelProvider extends ColumnLabelProvider {

    final RelatedCollectionDialog dialog;

    RelatedCollectionLabelProvider(RelatedCollectionDialog parent) {
        dialog = parent;
    }

    @Override
    public String getText(Object element) {
        CollectionRef item = (CollectionRef) element;
        // A null connection id marks the dialog's placeholder entry, shown as None.
        if (item.getConnectionId() == null) {
            return "None";
        }
        return String.format("%s@%s", item.getCollection(), item.getDatabase());
    }
}
