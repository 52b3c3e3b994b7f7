package t3.utils.table;

import org.eclipse.jface.viewers.CellLabelProvider;

import t3.utils.viewer.CellEditorProvider;

/**
 * A grid column whose labels and editing are given by providers.
 */
public class ColumnItem extends GridColumn {

    public ColumnItem() {
        // With a null name, getName falls back to the header text.
        super(null);
    }

    public ColumnItem(String name) {
        super(name);
    }

    public void setLabelProvider(CellLabelProvider labelProvider) {
        setLabelAdapter(labelProvider);
    }

    public void setEditingSupport(CellEditorProvider editorProvider) {
        // Editing support is only added when the grid makes the column, so set this before the
        // column is shown.
        setEditorProvider(editorProvider);
    }
}
