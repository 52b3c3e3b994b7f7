/*
 * Turns a ColumnModel into its column rows and passes an array or List through as rows. Any other
 * input, null included, gives an empty table.
 */
package t3.utils.export.sqlimport;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * The rows of a ColumnModel, or the given rows themselves.
 */
class ColumnContentProvider implements IStructuredContentProvider {

    @Override
    public Object[] getElements(Object input) {
        if (input instanceof ColumnModel) {
            return ((ColumnModel) input).getColumns().toArray();
        } else if (input instanceof Object[]) {
            return (Object[]) input;
        } else if (input instanceof List) {
            return ((List) input).toArray();
        }
        // The viewer gets an empty array here, not null.
        return new Object[0];
    }
}
