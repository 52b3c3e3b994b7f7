/*
 * Opens the Import Connections dialog without blocking and pumps its startup events. It then hands
 * the dialog connection-string text directly, as if a file had just been read, and checks the rows
 * of the dialog's table. One case shows that a line which cannot be parsed is skipped while the
 * lines around it are still listed. The other writes a saved connection file into the user's
 * config folder and expects that connection to be listed, ticked, after the imported one.
 */
package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.Test;

import testsupport.TempHome;

/** Import Connections of the connection manager, given the text of a file of connection strings. */
class ImportConnectionsDialogTest {

    @Test
    void aListWithALineThatIsNoConnectionStringShowsItsOtherConnections() throws Exception {
        // Skipped where there is no X display.
        assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        try (TempHome home = new TempHome()) {
            Display display = Display.getDefault();
            Shell shell = new Shell(display);
            try {
                ImportConnectionsDialog dialog = new ImportConnectionsDialog(shell, ConnectionManager.getInstance(), null);
                // Without blocking, open returns at once, so the test can keep driving the dialog
                // on this thread.
                dialog.setBlockOnOpen(false);
                dialog.open();
                // Loops until readAndDispatch reports no queued work, so the dialog has settled
                // before any text is handed to it.
                while (display.readAndDispatch()) {
                    // the dialog's pending work
                }

                // as the file's text is handed over once it was read
                dialog.importConnections("list.uri",
                        "mongodb://h1:27017/?connectionName=One\nhtp://h2:27017\nmongodb://h3:27017/?connectionName=Three\n");

                assertEquals(List.of("One", "Three"), Stream.of(dialog.connectionTable.getTable().getItems())
                        .map(TableItem::getText).collect(Collectors.toList()));
            } finally {
                // Disposing the parent shell also disposes the dialog that was opened on it.
                shell.dispose();
            }
        }
    }

    @Test
    void aConnectionFoundOnTheComputerStartsTicked() throws Exception {
        assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        try (TempHome home = new TempHome()) {
            // Created under user.home while the temporary home is in force, as a JSON connection
            // file the dialog is expected to find.
            Path compass = Files.createDirectories(Paths.get(System.getProperty("user.home"), ".config", "MongoDB Compass", "Connections"));
            Files.writeString(compass.resolve("local.json"),
                    "{\"name\": \"Local\", \"hostname\": \"h2\", \"port\": 27017, \"ssl\": false, \"authMechanism\": \"\", \"sshTunnel\": \"NONE\"}");
            Display display = Display.getDefault();
            Shell shell = new Shell(display);
            try {
                ImportConnectionsDialog dialog = new ImportConnectionsDialog(shell, ConnectionManager.getInstance(), null);
                dialog.setBlockOnOpen(false);
                dialog.open();
                while (display.readAndDispatch()) {
                    // the dialog's pending work
                }
                // No file name is given in this case.
                dialog.importConnections(null, "mongodb://h1:27017/?connectionName=One\n");

                // Row 0 holds One from the text, so the connection found on disk comes next.
                TableItem local = dialog.connectionTable.getTable().getItem(1);
                assertEquals("Local", local.getText());
                assertTrue(local.getChecked());
            } finally {
                shell.dispose();
            }
        }
    }
}
