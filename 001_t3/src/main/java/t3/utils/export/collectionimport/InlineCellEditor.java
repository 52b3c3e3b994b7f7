package t3.utils.export.collectionimport;

import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Read-only combo cell editor that applies the value and closes as soon as an item is picked.
 */
class InlineCellEditor extends ComboBoxCellEditor {

    InlineCellEditor(Composite parent, String[] items) {
        super(parent, items, SWT.READ_ONLY);
    }

    @Override
    protected Control createControl(Composite parent) {
        Control control = super.createControl(parent);
        ((CCombo) control).addSelectionListener(new CellEditorApplyListener(this));
        return control;
    }

    @Override
    protected void fireApplyEditorValue() {
        // Overridden only to make the protected JFace method callable from classes in this
        // package, such as the apply listener.
        super.fireApplyEditorValue();
    }
}
