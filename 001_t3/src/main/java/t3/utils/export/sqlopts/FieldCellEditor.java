package t3.utils.export.sqlopts;

import org.eclipse.swt.widgets.Table;

import org.eclipse.jface.viewers.TextCellEditor;

/**
 * Text editor for the name of a custom field in the field table.
 */
class FieldCellEditor extends TextCellEditor {

    final FieldSelectionPanel owner;

    /**
     * A plain text cell editor on the given table.
     */
    FieldCellEditor(FieldSelectionPanel owner, Table table) {
        super(table);
        this.owner = owner;
    }
}
