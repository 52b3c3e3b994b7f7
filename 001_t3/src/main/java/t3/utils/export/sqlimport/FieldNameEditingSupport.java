/*
 * Lets the user rename the document field of a column-table row in a text cell. Only included
 * SqlColumnRow rows can be edited, so saved rows and excluded columns stay read-only. An accepted
 * edit stores the name on the row, redraws that row, then asks the tab to update its columns and
 * mark itself dirty.
 */
package t3.utils.export.sqlimport;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

/**
 * Renames the field of an included column.
 */
class FieldNameEditingSupport extends EditingSupport {

    final SqlImportTab tab;
    private final CellEditor editor;

    FieldNameEditingSupport(SqlImportTab tab, TableViewer viewer) {
        super(viewer);
        this.tab = tab;
        // One text editor on the viewer's table serves every row.
        this.editor = new TextCellEditor(viewer.getTable());
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        return editor;
    }

    @Override
    protected boolean canEdit(Object element) {
        return element instanceof SqlColumnRow && ((SqlColumnRow) element).isIncluded();
    }

    @Override
    protected Object getValue(Object element) {
        String name = ((ColumnRow) element).getFieldName();
        // A TextCellEditor takes only strings, so a row with no name shows as an empty cell.
        return name == null ? "" : name;
    }

    @Override
    protected void setValue(Object element, Object value) {
        // Surrounding blanks are dropped, so " id " is stored as "id".
        String name = ((String) value).trim();
        ColumnRow row = (ColumnRow) element;
        // A blank name or no change leaves the field as it is.
        if (name.isEmpty() || name.equals(row.getFieldName())) {
            return;
        }
        row.setFieldName(name);
        // Passing null as the property list redraws every cell of the row, not just the name.
        getViewer().update(element, null);
        tab.updateColumns();
        tab.markDirty();
    }
}
