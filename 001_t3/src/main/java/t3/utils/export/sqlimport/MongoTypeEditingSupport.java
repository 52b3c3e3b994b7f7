/*
 * Lets the user pick, from a read-only combo, the document type an included SqlColumnRow is
 * converted to. The combo items are the descriptions of SchemaUtils.allFieldTypes in list order,
 * so a combo index and a list index name the same type. A changed pick is stored on the row, the
 * row is redrawn, and the tab updates its columns and marks itself dirty.
 */
package t3.utils.export.sqlimport;

import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;

import app.utils.document.FieldType;
import app.veltavio.SchemaUtils;

/**
 * Picks the document type an included column is converted to.
 */
class MongoTypeEditingSupport extends EditingSupport {

    final SqlImportTab tab;
    private final List<FieldType> types;
    private final ComboBoxCellEditor editor;

    MongoTypeEditingSupport(SqlImportTab tab, TableViewer viewer) {
        super(viewer);
        this.tab = tab;
        // The combo items are built from this list in its own order, so the index mapping holds
        // only while this list keeps that order.
        this.types = (List<FieldType>) SchemaUtils.allFieldTypes;
        this.editor = new ComboBoxCellEditor(viewer.getTable(),
                types.stream().map(FieldType::getDescription).toArray(String[]::new), SWT.READ_ONLY);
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
        // indexOf gives -1 for a null type or one missing from the list; clamping shows the first
        // item instead.
        return Math.max(0, types.indexOf(((ColumnRow) element).getMongoType()));
    }

    @Override
    protected void setValue(Object element, Object value) {
        int index = (Integer) value;
        ColumnRow row = (ColumnRow) element;
        // A negative index means the combo has no selection. The identity check skips the update
        // when the same type is picked again.
        if (index < 0 || types.get(index) == row.getMongoType()) {
            return;
        }
        row.setMongoType(types.get(index));
        getViewer().update(element, null);
        tab.updateColumns();
        tab.markDirty();
    }
}
