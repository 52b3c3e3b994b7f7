package t3.utils.export.sqlopts;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Toolbar move-up button; delegates to moveFieldUp on the picker.
 */
class MoveUpListener2 extends SelectionAdapter {
    final AbstractFieldPicker owner;

    MoveUpListener2(AbstractFieldPicker owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.owner.moveFieldUp();
    }
}
