package t3.utils.export.sqlopts;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Toolbar move-down button; delegates to moveFieldDown on the picker.
 */
class MoveDownListener2 extends SelectionAdapter {
    final AbstractFieldPicker owner;

    MoveDownListener2(AbstractFieldPicker owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.owner.moveFieldDown();
    }
}
