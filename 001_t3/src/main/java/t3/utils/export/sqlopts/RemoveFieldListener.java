/*
 * Forwards a click on the toolbar's remove button to the picker's removeCustomField, which a
 * subclass implements.
 */
package t3.utils.export.sqlopts;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveFieldListener extends SelectionAdapter {
    final AbstractFieldPicker owner;

    RemoveFieldListener(AbstractFieldPicker owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.owner.removeCustomField();
    }
}
