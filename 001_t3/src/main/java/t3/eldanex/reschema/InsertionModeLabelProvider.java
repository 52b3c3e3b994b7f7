/*
 * Shows each unit row's insertion mode as its long description. Rows must be OpenUnit instances,
 * the same element type the editing support expects.
 */
package t3.eldanex.reschema;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class InsertionModeLabelProvider extends ColumnLabelProvider {
    final ReschemaEditor editor;
    
    InsertionModeLabelProvider(final ReschemaEditor editor) {
        this.editor = editor;
    }
    
    @Override
    public String getText(final Object o) {
        return ((OpenUnit)o).getModel().getInsertionMode().toLongDescription();
    }
}
