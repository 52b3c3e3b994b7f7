package t3.utils.export.collectionimport;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * Rows of the JSON import table: the entries of the input list, in order.
 */
class EntryContentProvider implements IStructuredContentProvider {

    @Override
    public Object[] getElements(Object inputElement) {
        // Any non-list input, including null, gives an empty table. toArray returns a new array.
        if (inputElement instanceof List) {
            return ((List) inputElement).toArray();
        }
        return new Object[0];
    }
}
