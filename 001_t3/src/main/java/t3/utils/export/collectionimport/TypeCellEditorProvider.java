/*
 * Lets a CSV mapping row's import type be chosen from a read-only combo listing the name of every
 * CollationConverter value. The combo index equals the enum ordinal, which is how getValue and
 * setValue convert between the row's type and the editor value.
 */
package t3.utils.export.collectionimport;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.export.CollationConverter;
import t3.utils.table.GridTable;
import t3.utils.viewer.CellEditorProvider;

/**
 * Edits the type a CSV column is imported as, with a combo of all column types. Disabled rows
 * cannot be edited; an edit is passed on to the table's listeners.
 */
class TypeCellEditorProvider implements CellEditorProvider {

    final CsvImportTab tab;
    final GridTable table;

    TypeCellEditorProvider(CsvImportTab tab, GridTable table) {
        this.tab = tab;
        this.table = table;
    }

    @Override
    public CellEditor createEditor(Object element, Composite parent) {
        CollationConverter[] types = CollationConverter.values();
        String[] names = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            names[i] = types[i].name;
        }
        return new ComboBoxCellEditor(parent, names, SWT.READ_ONLY);
    }

    @Override
    public boolean canEdit(Object element) {
        return ((MappingRow) element).isEnabled();
    }

    @Override
    public Object getValue(Object element) {
        MappingRow row = (MappingRow) element;
        // A row without a type shows the first type, at index 0.
        return row.getTarget() == null ? 0 : row.getTarget().ordinal();
    }

    @Override
    public void setValue(Object element, Object value) {
        // An index outside the enum range leaves the type unchanged, but the table is still told
        // of the edit.
        int index = (Integer) value;
        if (index >= 0 && index < CollationConverter.values().length) {
            ((MappingRow) element).setTarget(CollationConverter.values()[index]);
        }
        table.notifyEdited(element);
    }
}
