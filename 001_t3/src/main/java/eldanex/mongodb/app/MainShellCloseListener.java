package eldanex.mongodb.app;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;

/**
 * Opens the main application window when the shell it listens to is closed.
 */
class MainShellCloseListener extends ShellAdapter {

    @Override
    public void shellClosed(ShellEvent e) {
        super.shellClosed(e);

        // show the main window once this dialog is closed
        AppRunner.appWindow.open();
    }
}
