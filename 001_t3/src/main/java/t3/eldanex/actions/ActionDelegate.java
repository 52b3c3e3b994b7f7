/*
 * Selection listener that holds the application window directly, not a menu builder, and calls
 * openRolesTabForSelection on it when selected.
 */
package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Action handler delegating to the application window
 */
class ActionDelegate extends SelectionAdapter {
    final AppWindow target;

    ActionDelegate(AppWindow target) {
        this.target = target;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        target.openRolesTabForSelection();
    }
}
