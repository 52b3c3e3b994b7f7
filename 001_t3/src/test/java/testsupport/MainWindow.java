package testsupport;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

import app.utils.connman.MongoConnection;
import app.utils.connman.ConnectionInfoLookups;
import app.utils.connman.ConnectionManager;
import eldanex.mongodb.app.AppController;
import eldanex.mongodb.app.AppRunner;
import t3.eldanex.actions.AppWindow;
import t3.eldanex.actions.TabManager;
import t3.eldanex.actions2.SqlBookmarks;
import t3.eldanex.actions2.SqlHistory;
import t3.eldanex.aggregation.AggregationBookmarkStore;
import t3.eldanex.aggregation.AggregationHistoryStore;
import t3.common.license.License;
import t3.utils.AppLicense;
import t3.utils.tree.DatabaseNode;

/**
 * The program's main window as AppRunner builds it, connected to an in-memory server. Closing it
 * closes the connection, runs the window's pending work and disposes the window, so that nothing
 * of it is left for later tests. Needs a {@link TempHome} and an X display.
 */
public final class MainWindow extends ScopedResource {

    /**
     * One display for the whole test process, shared by every window the tests make.
     */
    public final Display display = Display.getDefault();
    public final Shell shell = new Shell(display);
    public final AppWindow window;
    public final MongoConnection connection;

    public MainWindow(InMemoryMongo mongo) throws Exception {
        // Saved before connecting, so the connection manager finds mongo.info by its id.
        ConnectionManager.getInstance().getConnectionStore().saveConnections(List.of(mongo.info));
        // Set before AppWindow.create, the order AppRunner uses.
        becomesMainShell(shell);
        // Cleared so that the new window makes its own stores and does not reuse an earlier
        // test's.
        forgetHomeStores();
        window = AppWindow.create(shell);
        // connections are looked up through the connection manager, as AppRunner sets it
        ConnectionInfoLookups.setDefaultLookup(ConnectionManager.getInstance());
        // connected as the program connects, which then shows the connection in the tree
        connection = (MongoConnection) new AppController(window).connectAsyncWithFuture(mongo.info.getId(), false, false).get();
        // get() waits for the connection to finish. The tree shows it later, hence the wait that
        // follows.
        assertNotNull(connection);
        assertTrue(await(() -> window.getTreeView().findDatabase(connection) != null));
        while (display.readAndDispatch()) {
            // the window's start work (What's New opens then, before a user acts)
        }
    }

    /** The database's node in the connections tree, selected there as a click selects it. */
    public DatabaseNode selectDatabase(String name) {
        // findCollection here gives the database's node, looked up by the database name.
        assertTrue(await(() -> window.getTreeView().findCollection(connection, name) != null), name);
        DatabaseNode database = window.getTreeView().findCollection(connection, name);
        window.getTreeView().select(database, true);
        return database;
    }

    /** Selects the collection in the connections tree, once its database's collections were read, as a click selects it. */
    public void selectCollection(String databaseName, String name) {
        DatabaseNode database = selectDatabase(databaseName);
        // Reads the database's collections as expanding its node does. The collection is waited
        // for only after that.
        window.getTreeView().connectNode(database);
        assertTrue(await(() -> database.getCollection(name) != null), name);
        window.getTreeView().select(database.getCollection(name), true);
    }

    /** Chooses the item of the main menu, once the menu was opened (and its items updated). */
    public void choose(String menu, String item) {
        Menu dropDown = find(shell.getMenuBar(), menu).getMenu();
        // The Show event comes first, so the menu updates its items' enabled state before the
        // check.
        dropDown.notifyListeners(SWT.Show, new Event());
        MenuItem menuItem = find(dropDown, item);
        // A disabled item fails the test instead of being selected anyway.
        assertTrue(menuItem.isEnabled(), item);
        menuItem.notifyListeners(SWT.Selection, new Event());
    }

    /** What the page's script returns, as text; empty while the page is not loaded. */
    public static String evaluate(Browser page, String script) {
        try {
            // A null result becomes the text "null".
            return String.valueOf(page.evaluate(script));
        } catch (SWTException notLoaded) {
            return "";
        }
    }

    /** The text the page shows; empty while it is not loaded. */
    public static String text(Browser page) {
        return evaluate(page, "return document.body ? document.body.innerText : '';");
    }

    /** Presses the dialog's enabled button of that text, if it has one. */
    public static void press(Shell dialog, String text) {
        // "&" marks a mnemonic in SWT labels, so "&OK" matches "OK".
        Button button = find(dialog, Button.class, b -> b.getText().replace("&", "").equals(text) && b.isEnabled());
        // With no matching button, nothing is pressed.
        if (button != null) button.notifyListeners(SWT.Selection, new Event());
    }

    /** The first control of the type below the parent that passes the test, depth first; null if none. */
    public static <T extends Control> T find(Composite parent, Class<T> type, Predicate<T> test) {
        for (Control child : parent.getChildren()) {
            // A matching composite is returned before its own children are searched.
            if (type.isInstance(child) && test.test(type.cast(child))) {
                return type.cast(child);
            }
            if (child instanceof Composite) {
                T found = find((Composite) child, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static MenuItem find(Menu menu, String text) {
        for (MenuItem item : menu.getItems())
            if (item.getText().replace("&", "").startsWith(text)) return item;
        throw new AssertionError("no menu item " + text);
    }

    /**
     * Runs the step, reads the window it opens (a dialog, which may have its own event loop) and
     * closes that window.
     */
    public <T> T readWindowOpenedBy(Runnable step, Function<Shell, T> read) {
        // The shells that already exist, so that only a window the step opens is read.
        Set<Shell> before = Set.of(display.getShells());
        AtomicReference<T> result = new AtomicReference<>();
        Runnable poll = new Runnable() {
            @Override
            public void run() {
                for (Shell opened : display.getShells()) {
                    if (!before.contains(opened) && opened.isVisible()) {
                        result.set(read.apply(opened));
                        opened.close();
                        return;
                    }
                }
                // The check runs again until a window appears. As a timer it runs inside a
                // dialog's own event loop too, while step.run is blocked there.
                display.timerExec(50, this);
            }
        };
        display.timerExec(50, poll);
        try {
            step.run();
            // Gives up after 30 s.
            assertTrue(await(() -> result.get() != null), "no window opened");
            return result.get();
        } finally {
            // A delay of -1 cancels the poll, also when the step threw.
            display.timerExec(-1, poll);
        }
    }

    /**
     * Hands each visible window other than the main one to the action every 50 ms (a dialog may
     * have its own event loop), until the returned stop runs.
     */
    public Runnable watchWindows(Consumer<Shell> action) {
        Runnable poll = new Runnable() {
            @Override
            public void run() {
                for (Shell opened : display.getShells())
                    if (opened != shell && opened.isVisible()) action.accept(opened);
                display.timerExec(50, this);
            }
        };
        display.timerExec(50, poll);
        // The returned stop cancels the poll the same way.
        return () -> display.timerExec(-1, poll);
    }

    /**
     * Gives the program the licence of a first start (its trial), or no licence again. Windows of
     * earlier tests still listen to the licence (the program makes one window per process): their
     * disposed titles refuse the news, once the licence is set and the live window was told.
     */
    public static void trial(boolean on) {
        try {
            if (on) AppLicense.activate(); else AppLicense.setLicenses(License.NONE, License.NONE);
        } catch (SWTException disposedTitle) {
            // see above
        }
    }

    /** The shell the window is built in, as AppRunner makes it the main shell before the window. */
    public static Shell becomesMainShell(Shell shell) throws ReflectiveOperationException {
        // A private static field, set with null as the target.
        Field mainShell = AppRunner.class.getDeclaredField("mainShell");
        mainShell.setAccessible(true);
        mainShell.set(null, shell);
        return shell;
    }

    /** Runs the window's work until the condition holds, for at most 30 seconds. */
    public boolean await(BooleanSupplier condition) {
        return await(display, condition);
    }

    /** Runs the display's work until the condition holds, for at most 30 seconds. */
    public static boolean await(Display display, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // With nothing to dispatch, a 50 ms timer wakes sleep, so the condition is checked
            // again even when no other event comes.
            if (!display.readAndDispatch()) {
                display.timerExec(50, () -> { });
                display.sleep();
            }
        }
        // Checked once more after the loop, giving false once the 30 s pass.
        return condition.getAsBoolean();
    }

    /** The program's stores of the user's home folder (tasks' tabs, the editors' histories and bookmarks), made again for each window. */
    private static void forgetHomeStores() throws ReflectiveOperationException {
        for (Class<?> store : List.of(TabManager.class, AggregationHistoryStore.class, AggregationBookmarkStore.class, SqlHistory.class, SqlBookmarks.class)) {
            // Each store's static "instance" goes back to null, so the next use makes a new one.
            Field instance = store.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @Override
    public void close() throws ReflectiveOperationException {
        // a dialog that the pending work opens (when a test failed midway) is closed
        Runnable closeDialogs = new Runnable() {
            @Override
            public void run() {
                for (Shell dialog : display.getShells())
                    if (dialog != shell && dialog.isVisible() && dialog.getData() instanceof Window) dialog.close();
                display.timerExec(100, this);
            }
        };
        display.timerExec(100, closeDialogs);
        // the tree's delayed refresh comes back to the window
        await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("search update thread")));
        // Closed before the pending work runs, so that work does not act on an open connection.
        connection.close();
        while (display.readAndDispatch()) {
            // the window's pending work
        }
        // Disposed only after the pending work ran. The work the disposal leaves is run after it.
        shell.dispose();
        while (display.readAndDispatch()) {
            // and the work its disposal left
        }
        // Cancelled only now, so a dialog opened during disposal is closed too.
        display.timerExec(-1, closeDialogs);
        // Cleared again so the next test's window starts without these stores.
        forgetHomeStores();
    }
}
