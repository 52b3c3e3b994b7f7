/*
 * Runs the same once-only save-and-notify step as ShellDisposeListener, but as a plain SWT event
 * listener, so it can be hooked to an event type such as the shell's close event. The one-element
 * array is the shared flag, and once it is true, later calls do nothing.
 */
package t3.utils.widgets;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * Saves the size, place and state of a closing shell once, then tells the consumer.
 */
class ShellStateListener implements Listener {
    final boolean[] saved;
    final Shell shell;
    final String prefix;
    final Consumer onShellClosed;

    ShellStateListener(boolean[] saved, Shell shell, String prefix, Consumer onShellClosed) {
        this.saved = saved;
        this.shell = shell;
        this.prefix = prefix;
        this.onShellClosed = onShellClosed;
    }

    @Override
    public void handleEvent(Event event) {
        if (saved[0]) {
            return;
        }
        saved[0] = true;
        SwtHelper.saveShellState(shell, prefix);
        if (onShellClosed != null) {
            onShellClosed.accept(shell);
        }
    }
}
