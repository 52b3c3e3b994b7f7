package t3.eldanex.actions;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

import t3.utils.gui.preferences.MongoToolKind;
import t3.utils.gui.preferences.PreferencesDialog;

/**
 * The Preferences item of the macOS application menu: opens the preferences at their general
 * page.
 */
class MacPreferencesHandler implements Listener {

    final MainMenuBuilder owner;

    MacPreferencesHandler(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void handleEvent(Event event) {
        // GENERAL picks the page the dialog opens on; the main window's shell is its parent.
        PreferencesDialog.open(owner.appWindow.getShell(), MongoToolKind.GENERAL);
    }
}
