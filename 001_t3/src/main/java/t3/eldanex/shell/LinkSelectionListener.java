package t3.eldanex.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Hands a click on the panel's link, with the link's target text, to the panel's current action.
 */
class LinkSelectionListener extends SelectionAdapter {
    final LinkStackPanel owner;

    LinkSelectionListener(LinkStackPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Without an action the click is dropped; the action is read at click time, so it can be
        // replaced later.
        if (owner.linkAction != null) {
            owner.linkAction.accept(e.text);
        }
    }
}
