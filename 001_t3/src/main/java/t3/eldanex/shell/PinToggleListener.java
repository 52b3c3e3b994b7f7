/*
 * Copies a check tool item's selection into the panel's pinned flag, then runs the refresh
 * callback so the item reflects the new state.
 */
package t3.eldanex.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

class PinToggleListener extends SelectionAdapter {
    final ToolItem item;
    final Runnable refresh;
    final PinnableResultPanel panel;

    PinToggleListener(PinnableResultPanel panel, ToolItem tb, Runnable refresh) {
        this.panel = panel;
        this.item = tb;
        this.refresh = refresh;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The flag must be updated before refresh runs, because refresh reads pinned.
        panel.pinned = item.getSelection();
        refresh.run();
    }
}
