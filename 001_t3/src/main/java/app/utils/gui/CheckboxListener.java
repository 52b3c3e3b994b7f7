/*
 * Forwards each checkbox selection event to a callback, passing the owner's current checked state
 * rather than any event data.
 */
package app.utils.gui;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CheckboxListener extends SelectionAdapter
{
    final BooleanControl owner;
    final Consumer callback;

    CheckboxListener(BooleanControl owner, Consumer callback)
    {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        // Reads the selection after SWT has toggled it, so the callback gets the new value.
        callback.accept(owner.checkbox.getSelection());
    }
}
