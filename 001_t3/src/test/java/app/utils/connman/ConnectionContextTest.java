/*
 * Checks that close, when called from a thread other than the display thread, closes the progress
 * dialog, returns true and clears the shell. The test is skipped when no X display is set.
 */
package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.util.concurrent.CompletableFuture;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/** The progress dialog of a task, as IntelliShell's start closes it from its own thread. */
class ConnectionContextTest {

    @Test
    void aTaskClosesTheDialogFromItsOwnThread() throws Exception {
        assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try {
            ConnectionContext context = new ConnectionContext(shell);
            context.info("Starting shell");
            // close runs on a pool thread while the test thread stays the display thread.
            CompletableFuture<Boolean> closed = CompletableFuture.supplyAsync(context::close);
            // Keeps dispatching SWT events until close finishes, sleeping 10 ms whenever no event
            // is waiting.
            while (!closed.isDone()) {
                if (!display.readAndDispatch()) {
                    Thread.sleep(10);
                }
            }
            assertTrue(closed.get());
            assertNull(context.getShell());
        } finally {
            shell.dispose();
        }
    }
}
