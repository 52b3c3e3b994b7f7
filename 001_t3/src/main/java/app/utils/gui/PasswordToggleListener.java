/*
 * Selection listener for the show/hide button: each press flips the owning PasswordControl between
 * masked and plain text.
 */
package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PasswordToggleListener extends SelectionAdapter
{
    final PasswordControl owner;

    PasswordToggleListener(PasswordControl owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        owner.toggleVisibility();
    }
}
