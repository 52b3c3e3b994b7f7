package t3.utils.startup;

import org.eclipse.swt.widgets.Shell;

import app.utils.gui.ShellStyler;

/**
 * Gives the start-up shell the theme's look (see {@link ShellStyler}).
 */
public final class ShellSetup {

    private ShellSetup() {
    }

    public static void apply(Shell shell) {
        // Null or disposed shells are skipped; SWT throws when a disposed widget is used.
        if (shell != null && !shell.isDisposed()) {
            ShellStyler.getInstance().apply(shell);
        }
    }
}
