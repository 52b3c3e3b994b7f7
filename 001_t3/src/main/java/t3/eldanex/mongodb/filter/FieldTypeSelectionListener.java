/*
 * Handles a choice from a field-type menu. It switches the ValueEditor to the FieldType fixed at
 * construction, rebuilds its editor, then reports the change through the Callbacks. Each instance
 * holds one FieldType, so the selection event itself carries no type information.
 */
package t3.eldanex.mongodb.filter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.document.FieldType;

class FieldTypeSelectionListener extends SelectionAdapter {

    // ================================================================================
    // Fields
    // ================================================================================

    final FieldType type;
    final Callbacks changeListener;
    final ValueEditor fieldMenu;

    // ================================================================================
    // Constructors
    // ================================================================================

    FieldTypeSelectionListener(final ValueEditor fieldMenu,
                                      final FieldType type,
                                      final Callbacks listener) {
        this.fieldMenu = fieldMenu;
        this.type = type;
        changeListener = listener;
    }

    // ================================================================================
    // Events
    // ================================================================================

    @Override
    public void widgetSelected(final SelectionEvent e) {
        // Change the value editor type to the one selected by the user
        fieldMenu.changeType(type);
        fieldMenu.updateEditor();
        // onChanged runs last, after changeType and updateEditor, so whatever it notifies already
        // sees the editor in its new type.
        changeListener.onChanged();
    }
}
