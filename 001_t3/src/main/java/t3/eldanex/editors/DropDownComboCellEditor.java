package t3.eldanex.editors;

import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Composite;

/**
 * A combo cell editor whose list opens as soon as the editor gets the focus, so one click shows
 * the choices.
 */
class DropDownComboCellEditor extends ComboBoxCellEditor {

    DropDownComboCellEditor(Composite parent, String[] items, int style) {
        super(parent, items, style);
    }

    @Override
    protected void doSetFocus() {
        super.doSetFocus();
        // The ComboBoxCellEditor control is a CCombo. The check skips opening the list when the
        // control is gone.
        CCombo combo = (CCombo) getControl();
        if (combo != null && !combo.isDisposed()) {
            combo.setListVisible(true);
        }
    }
}
