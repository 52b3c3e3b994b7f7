/*
 * Drives ConnectionDialog as the connection manager opens it: non-blocking, in a fresh shell, with
 * controls found by type and text and Selection events fired as clicks would fire them. One test
 * picks a group, saves, and expects the connection's parent id to be that group's id. The other
 * test types the in-memory server's port into the form, clicks Test Connection, and polls the
 * progress window until its last step reads Connected with an OK result. Both tests are skipped
 * when no X display is set.
 */
package app.utils.connman;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;
import static testsupport.MainWindow.find;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import t3.utils.connman.model.DBServerDescription;
import testsupport.InMemoryMongo;
import testsupport.TempHome;

/** The connection dialog as the connection manager opens it, driven by the events of the user's clicks. */
class ConnectionDialogTest {

    private Display display;
    private Shell shell;

    @BeforeEach
    void display() {
        // When the test is skipped, shell stays null, which is why close checks it before
        // disposing.
        assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        display = Display.getDefault();
        shell = new Shell(display);
    }

    @AfterEach
    void close() {
        if (shell != null) {
            shell.dispose();
        }
    }

    private ConnectionDialog open(MongoConnectionInfo connection, List<?> groups, ConnectionManager manager) {
        ConnectionDialog dialog = new ConnectionDialog(shell, manager);
        dialog.setConnection(connection);
        dialog.setGroups(groups);
        // Non-blocking open returns at once, so the test can drive the dialog itself.
        dialog.setBlockOnOpen(false);
        dialog.open();
        return dialog;
    }

    @Test
    void editMovesTheConnectionIntoTheGroupChosenInTheDialog() {
        MongoConnectionInfo group = MongoConnectionInfo.createDefault();
        group.setGroup(true);
        group.setName("Local");
        MongoConnectionInfo connection = MongoConnectionInfo.createDefault();
        connection.setName("dead");
        ConnectionDialog dialog = open(connection, List.of(group), null);

        // Finds the combo that lists Local after its first item; indexOf gives -1 when the text is
        // absent.
        Combo groups = find(dialog.getShell(), Combo.class, c -> c.indexOf("Local") > 0);
        groups.select(groups.indexOf("Local"));
        // Selecting programmatically fires no listeners in SWT, so the Selection event is sent by
        // hand.
        groups.notifyListeners(SWT.Selection, new Event());
        find(dialog.getShell(), Button.class, b -> b.getText().equals("Save")).notifyListeners(SWT.Selection, new Event());

        // as the connection manager does once the dialog has closed
        assertNull(dialog.getShell());
        // Save has already closed the dialog, and saveChanges is then called as the manager would
        // call it.
        dialog.saveChanges();
        assertEquals(group.getId(), dialog.getConnection().getParentId());
    }

    @Test
    void testConnectionTestsTheServerTypedIntoTheForm() throws Exception {
        try (TempHome home = new TempHome(); InMemoryMongo mongo = new InMemoryMongo()) {
            MongoConnectionInfo connection = MongoConnectionInfo.createDefault();
            connection.setName("saved");
            // The saved port differs from the in-memory server's, so a Connected result shows that
            // the typed port was used.
            connection.setStandaloneServer(new DBServerDescription("127.0.0.1", 1));
            ConnectionDialog dialog = open(connection, List.of(), ConnectionManager.getInstance());
            dialog.getShell().forceActive();

            after(dialog, "Port:").setText(String.valueOf(mongo.info.getStandaloneServer().getPort()));
            find(dialog.getShell(), Button.class, b -> b.getText().equals("Test Connection")).notifyListeners(SWT.Selection, new Event());

            // Gives the test connection up to 30 seconds to report its last step.
            long end = System.currentTimeMillis() + 30_000;
            Table steps = null;
            while (System.currentTimeMillis() < end && (steps == null || steps.getItemCount() == 0
                    || !steps.getItem(steps.getItemCount() - 1).getText().equals("Connected"))) {
                if (!display.readAndDispatch()) {
                    Thread.sleep(20);
                }
                // The progress window is looked up on every pass, because it may open only after
                // some events have been dispatched.
                for (Shell s : display.getShells()) {
                    if (s.getText().equals("Testing connection")) {
                        steps = find(s, Table.class, t -> true);
                    }
                }
            }
            assertNotNull(steps);
            // The step's second column holds its result.
            assertEquals("OK", steps.getItem(steps.getItemCount() - 1).getText(1));
        }
    }

    /**
     * Returns the control that comes right after the label among its parent's children; this
     * relies on each field being laid out just after its label.
     */
    private static Text after(ConnectionDialog dialog, String label) {
        Label found = find(dialog.getShell(), Label.class, l -> l.getText().equals(label));
        List<Control> siblings = List.of(found.getParent().getChildren());
        return (Text) siblings.get(siblings.indexOf(found) + 1);
    }
}
