/*
 * Forwards a click on the toolbar's add button to the picker's addCustomField, which a subclass
 * implements.
 */
package t3.utils.export.sqlopts;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddFieldListener extends SelectionAdapter {
    final AbstractFieldPicker owner;

    AddFieldListener(AbstractFieldPicker owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.owner.addCustomField();
    }
}
