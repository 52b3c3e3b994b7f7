package t3.eldanex.actions;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * The About item of the macOS application menu: opens the about dialog.
 */
class MacAboutHandler implements Listener {

    final MainMenuBuilder owner;

    MacAboutHandler(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void handleEvent(Event event) {
        // The main window's shell becomes the dialog's parent, whatever shell raised the menu
        // event.
        owner.appWindow.showAboutDialog(owner.appWindow.getShell());
    }
}
