/*
 * Relays focus-gained events on the result tab folder itself to the folder's focusListener.
 */
package t3.eldanex.shell;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class TabFocusForwarder extends FocusAdapter {
    final ResultTabFolder owner;

    TabFocusForwarder(ResultTabFolder owner) { this.owner = owner; }

    @Override
    public void focusGained(FocusEvent e) { owner.focusListener.focusGained(e); }
}
