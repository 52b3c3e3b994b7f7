package t3.utils.export.sqlopts;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Toolbar "Select all" button; calls selectAllFields(true) on the picker.
 */
class SelectAllListener2 extends SelectionAdapter {
    final AbstractFieldPicker owner;

    SelectAllListener2(AbstractFieldPicker owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.owner.selectAllFields(true);
    }
}
