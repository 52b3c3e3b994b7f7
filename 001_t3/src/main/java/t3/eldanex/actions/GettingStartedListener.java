/*
 * Opens the getting-started address from Feature2 with the desktop's default program when the menu
 * item is selected.
 */
package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import org.eclipse.swt.program.Program;

import t3.utils.Feature2;

/**
 * A selection opens the getting started page.
 */
class GettingStartedListener extends SelectionAdapter {

    final MainMenuBuilder owner;

    GettingStartedListener(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Program.launch hands the address to the handler the desktop has registered for it.
        Program.launch(Feature2.gettingStarted.getUrl());
    }
}
