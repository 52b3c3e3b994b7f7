/*
 * Unchecks every field shown in the field selection tree when its toolbar button is pressed.
 */
package t3.eldanex.fieldedit;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.reschema.CheckState;
import app.utils.document.DocumentField;

/**
 * A selection listener for the invoking the "Deselect All" usecase
 */
class DeselectAllListener extends SelectionAdapter {

    final FieldSelectionWidget widget;

    DeselectAllListener(FieldSelectionWidget parent) {
        widget = parent;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Starting from each root is enough, since setCheckState cascades to all descendants and
        // reports once per root.
        for (DocumentField rootField : widget.schema.getFields()) {
            widget.setCheckState(rootField, CheckState.UNCHECKED);
        }
    }
}
