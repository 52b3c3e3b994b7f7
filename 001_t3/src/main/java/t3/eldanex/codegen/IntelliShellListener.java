/*
 * Handles the IntelliShell button: when the combo shows mongo shell, it asks the current window
 * for a tab in this shell's dock manager and runs the panel's query there as a script.
 */
package t3.eldanex.codegen;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.actions.AppWindow;
import t3.utils.al.tabs.DockManager;
import t3.utils.swt.dock.DockItem;

class IntelliShellListener extends SelectionAdapter {

    final QueryCodePanel panel;
    
    IntelliShellListener(QueryCodePanel codeGenPanel) {
        this.panel = codeGenPanel;
    }
    
    @Override
    public void widgetSelected(final SelectionEvent e) {
        // Returns before activate, so clicks do nothing at all for any other language.
        if(!panel.isMongoShell()) { return; }

        panel.activate();
        DockManager dm = DockManager.forShell(panel.getShell());
        // The first callback receives a DockItem and runs the query in it; the second receives any
        // failure and discards it.
        AppWindow.current().runTabQuery(dm, (Consumer<DockItem>) item -> {
            AppWindow.current().runScriptInTab(dm, item, panel.query);
        }, ex -> { /* failures are ignored */ });
    }

}
