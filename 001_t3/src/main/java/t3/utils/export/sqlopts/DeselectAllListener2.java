package t3.utils.export.sqlopts;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Toolbar "Deselect all" button; calls selectAllFields(false) on the picker.
 */
class DeselectAllListener2 extends SelectionAdapter {
    final AbstractFieldPicker owner;

    DeselectAllListener2(AbstractFieldPicker owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.owner.selectAllFields(false);
    }
}
