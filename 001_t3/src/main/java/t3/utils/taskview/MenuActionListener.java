/*
 * Selection handler that runs the action of the MenuEntry it was built with; the entry's label and
 * enabled state are fixed when fillMenu builds the menu.
 */
package t3.utils.taskview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MenuActionListener extends SelectionAdapter {
    final TaskTreeView owner;

    final MenuEntry entry;

    MenuActionListener(TaskTreeView owner, MenuEntry entry) {
        this.owner = owner;
        this.entry = entry;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        entry.action.run();
    }
}
