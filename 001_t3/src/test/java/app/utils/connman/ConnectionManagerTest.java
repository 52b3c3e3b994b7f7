/*
 * Drives the connection manager as a user would, but without real input. A display timer
 * reschedules itself, finds each dialog by its title and fires selection events on that dialog's
 * controls, while openDialog holds the test thread in its own event loop. Across timer ticks it
 * picks the first connection and presses Edit, points the server at another host and saves, then
 * answers the in-use prompt with Save as new connection. Once the manager returns, each stored
 * connection, looked up again by its id, must report the host it was listed with.
 */
package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.Test;

import testsupport.InMemoryMongo;
import testsupport.MainWindow;
import testsupport.TempHome;

/** The connection manager over the main window, driven by the events of the user's clicks. */
class ConnectionManagerTest {

    @Test
    void saveAsNewConnectionOfAnOpenConnectionGivesTheNewOneItsOwnSettings() throws Exception {
        // Skips the test, rather than failing it, where SWT has no X display to use.
        assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        // Resources close in reverse order, so the main window goes first, then the in-memory
        // server, then the temporary home.
        try (TempHome home = new TempHome(); InMemoryMongo mongo = named(new InMemoryMongo()); MainWindow main = new MainWindow(mongo)) {
            // Edit on the open connection, another server, Save, then "Save as new connection"
            Runnable user = new Runnable() {
                // Each step must run only once, and these flags stop a later tick from driving a
                // dialog that is still on screen.
                boolean edited, saved;

                @Override
                public void run() {
                    // Rescheduled first, so the timer keeps ticking every 50 ms even while a click
                    // below opens a dialog and runs that dialog's own event loop.
                    main.display.timerExec(50, this);
                    Shell confirm = shell("Connection currently in use"), edit = shell("Edit Connection"), manager = shell("Connection Manager");
                    // The innermost dialog is tested first, so while it is up, the outer dialogs
                    // that stay visible under it are left alone.
                    if (confirm != null) {
                        click(find(confirm, Button.class, "Save as new connection"));
                    } else if (edit != null && !saved) {
                        saved = true;
                        Label server = find(edit, Label.class, "Server:");
                        // The server field is taken to be the control that comes right after the
                        // Server: label among the label's siblings.
                        List<Control> row = List.of(server.getParent().getChildren());
                        ((Text) row.get(row.indexOf(server) + 1)).setText("localhost");
                        click(find(edit, Button.class, "Save"));
                    } else if (manager != null && !edited) {
                        edited = true;
                        Tree tree = find(manager, Tree.class, null);
                        // Selecting row 0 and sending Selection makes the manager act on that row,
                        // as a click on it would.
                        tree.setSelection(tree.getItem(0));
                        tree.notifyListeners(SWT.Selection, new Event());
                        for (ToolItem item : find(manager, ToolBar.class, null).getItems())
                            if (item.getText().equals("&Edit")) item.notifyListeners(SWT.Selection, new Event());
                        // Closing the manager lets openDialog return to the test.
                        manager.close();
                    }
                }

                // Only visible shells count, so a hidden shell with the same title is not matched;
                // returns null when no such dialog is up.
                private Shell shell(String title) {
                    for (Shell s : main.display.getShells())
                        if (s.isVisible() && s.getText().equals(title)) return s;
                    return null;
                }
            };
            // Started before openDialog, because that call does not return until the manager is
            // closed.
            main.display.timerExec(50, user);
            try {
                ConnectionManager.getInstance().openDialog(main.shell);
            } finally {
                // A negative delay cancels the pending tick, so the runnable also stops when
                // openDialog throws.
                main.display.timerExec(-1, user);
            }

            // each connection, as Edit finds it by its id, has its own server
            List<MongoConnectionInfo> saved = ConnectionManager.getInstance().getConnections();
            // The edited original, plus the copy made by Save as new connection.
            assertEquals(2, saved.size());
            for (MongoConnectionInfo connection : saved) {
                // Each connection is looked up again by its own id and compared with the
                // connection it was listed as.
                MongoConnectionInfo found = ConnectionManager.getInstance().findConnection(connection.getId());
                assertEquals(connection.getStandaloneServer().getHost(), found.getStandaloneServer().getHost());
            }
        }
    }

    /**
     * Names the in-memory server's connection info before the main window is built from it.
     */
    private static InMemoryMongo named(InMemoryMongo mongo) {
        mongo.info.setName("Shop Main");
        return mongo;
    }

    /**
     * Fires the Selection listeners directly, as a button press would, with no real mouse event.
     */
    private static void click(Control control) {
        control.notifyListeners(SWT.Selection, new Event());
    }

    /** The first control of the type whose text is the given one (any, for null). */
    private static <T extends Control> T find(Composite parent, Class<T> type, String text) {
        // Searches depth-first in child order: each child is tested before its own children are
        // searched.
        for (Control child : parent.getChildren()) {
            // Only Button and Label texts are compared, so controls of any other type match only
            // when text is null.
            if (type.isInstance(child) && (text == null || text.equals(child instanceof Button ? ((Button) child).getText()
                    : child instanceof Label ? ((Label) child).getText() : null))) {
                return type.cast(child);
            }
            if (child instanceof Composite) {
                T found = find((Composite) child, type, text);
                if (found != null) return found;
            }
        }
        // Null when nothing under parent matches.
        return null;
    }
}
