/*
 * Runs a shell's save-and-notify step when the shell is disposed, guarded by a one-element flag
 * array so the step happens at most once per array. When the same array is also given to a
 * ShellStateListener, whichever listener fires first does the work and the other returns.
 */
package t3.utils.widgets;

import java.util.function.Consumer;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Shell;

/**
 * Saves the state of a shell disposed without a close event, once, then tells the consumer.
 */
class ShellDisposeListener implements DisposeListener {
    final boolean[] saved;
    final Shell shell;
    final String prefix;
    final Consumer onShellClosed;

    ShellDisposeListener(boolean[] saved, Shell shell, String prefix, Consumer onShellClosed) {
        this.saved = saved;
        this.shell = shell;
        this.prefix = prefix;
        this.onShellClosed = onShellClosed;
    }

    @Override
    public void widgetDisposed(DisposeEvent e) {
        if (saved[0]) {
            return;
        }
        // The flag is set before saving, so a dispose raised from inside saveShellState or the
        // consumer returns at once.
        saved[0] = true;
        SwtHelper.saveShellState(shell, prefix);
        if (onShellClosed != null) {
            onShellClosed.accept(shell);
        }
    }
}
