/*
 * Drives a real run of the program from the test thread while the program thread owns the SWT UI
 * thread. Every widget lookup goes through ui, which runs it synchronously on that thread. await
 * repeats such a lookup every 200 ms until it gives a non-null result or the minute runs out.
 * Clicks are posted with asyncExec instead, so a handler that blocks in a dialog's own event loop
 * does not block the test. find, item and shell search all shells of the shared display field,
 * with collect flattening each widget tree, and they match widgets by the start of their text.
 */
package eldanex.mongodb.app;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.apache.commons.io.FileUtils;
import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.junit.jupiter.api.Test;

import com.mongodb.MongoClient;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * Starts the program as a new user would, with a fresh home folder (the build's own surefire run
 * gives it one), on the X display that DISPLAY names. It walks the first-start wizard, waits for
 * the main window, creates a connection to an in-memory server in the connection manager, opens
 * it, sees the server's databases and collections in the tree and opens a collection. Widgets are
 * driven by the events the user's clicks would send.
 */
class ProgramStartTest {

    /**
     * Limit for each await loop and for joining the program thread at the end: 60,000 ms, one
     * minute.
     */
    private static final long TIMEOUT_MS = 60_000;

    /**
     * The program thread's display, used by every ui, click, shell, find and item call. It is
     * first taken from the wizard's display and looked up again once the main window's display
     * exists.
     */
    private Display display;

    @Test
    void firstStartOpensTheMainWindowAndShowsTheServersDatabases() throws Exception {
        // Without an X server SWT cannot open a display, so the test is skipped rather than
        // failed.
        assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        // Removing the program's settings folder under the home folder makes this run a first
        // start, which the wizard steps below expect.
        FileUtils.deleteDirectory(new File(System.getProperty("user.home"), ".3T"));
        MongoServer server = new MongoServer(new MemoryBackend());
        // The address the server is bound to supplies the host and port typed into the connection
        // form later.
        InetSocketAddress address = server.bind();
        // One document in shop.orders, written through a short-lived driver client, gives the
        // server a database and a collection for the tree to show.
        try (MongoClient client = new MongoClient(address.getHostString(), address.getPort())) {
            client.getDatabase("shop").getCollection("orders").insertOne(new Document("item", "pen"));
        }
        // The server is shut down in finally, even when an assertion fails or an await times out.
        try {
            // main runs on its own thread, which creates the SWT display, so this test thread
            // stays free to poll it and post work to it.
            Thread program = new Thread(() -> Studio3TApp.main(new String[0]), "program");
            program.start();

            // first start: the licence agreement, password encryption and the collection view
            display = await(() -> Display.findDisplay(program));
            await(() -> ui(() -> find(Button.class, "I agree")));
            // click also sets the selection first if 'I agree' is a radio button, as a real click
            // on it would.
            click(Button.class, "I agree");
            click(Button.class, "Next");
            // The next wizard page is recognised by its heading label.
            await(() -> ui(() -> find(Label.class, "Set Up Password Encryption")));
            click(Button.class, "Next");
            await(() -> ui(() -> find(Button.class, "Finish")));
            click(Button.class, "Finish");

            // the main window, and the connection manager that it opens on top of it
            Shell main = await(() -> {
                // The wizard's display is disposed before the main window's is created. Each poll
                // therefore looks the display up again, and ui calls on the disposed display
                // throw, which await swallows.
                display = Display.findDisplay(program);
                return ui(() -> shell("Studio 3T for MongoDB"));
            });
            await(() -> ui(() -> shell("Connection Manager")));
            // The main window stays visible beneath the connection manager that opens over it.
            assertTrue(ui(main::isVisible));

            // The tool item is found because collect adds a ToolBar's items to the widgets it
            // gathers.
            click(ToolItem.class, "New Connection");
            await(() -> ui(() -> shell("New Connection")));
            // The text fields have no label of their own, so afterLabel takes the control that
            // follows each label among its parent's children. All three are set in one ui call
            // before Save is clicked.
            ui(() -> {
                ((Text) afterLabel("Connection name:")).setText("in-memory");
                ((Text) afterLabel("Server:")).setText(address.getHostString());
                ((Text) afterLabel("Port:")).setText(String.valueOf(address.getPort()));
                return null;
            });
            click(Button.class, "Save");
            TreeItem saved = await(() -> ui(() -> item("in-memory")));
            ui(() -> {
                // setSelection sends no event, so the Selection event carrying the item is sent by
                // hand, as a user's click would send it.
                saved.getParent().setSelection(saved);
                return send(saved.getParent(), SWT.Selection, saved);
            });
            click(Button.class, "Connect");

            // the connection, its database and the database's collections in the main window's tree
            expand(await(() -> ui(() -> item("in-memory " + address.getHostString()))));
            // shop appears only after the server's databases are listed under the opened
            // connection.
            TreeItem database = await(() -> ui(() -> item("shop")));
            // The database tree belongs to the main shell, not to the connection manager.
            assertSame(main, ui(() -> database.getParent().getShell()));
            // shown checks the tree and every parent up to the shell for visibility and a non-zero
            // size.
            assertTrue(ui(() -> shown(database.getParent())), "the tree has room in the main window");
            expand(database);
            TreeItem orders = await(() -> ui(() -> item("orders")));

            // opening the collection shows its document
            ui(() -> {
                // Selection followed by DefaultSelection is the pair a double-click sends, and it
                // opens the collection.
                orders.getParent().setSelection(orders);
                send(orders.getParent(), SWT.Selection, orders);
                return send(orders.getParent(), SWT.DefaultSelection, orders);
            });
            // The opened view's first document appears as a tree item whose text starts with its
            // index and its _id key.
            assertNotNull(await(() -> ui(() -> item("(1) {_id"))));

            // the View menu, as it opens over the collection tab, offers the items that act on it
            List<String> enabled = ui(() -> {
                // menuItem matches the menu bar entry by the start of its text, with mnemonic
                // ampersands removed.
                Menu view = menuItem(main.getMenuBar(), "View").getMenu();
                // A Show event runs the listeners that a menu about to open would run, so the
                // enabled states reflect the collection tab without opening the menu on screen.
                view.notifyListeners(SWT.Show, new Event());
                List<String> texts = new ArrayList<>();
                // Each enabled item's text is cut down to its label: ampersands are removed and
                // everything after a double space is dropped. For example, '&Close  X' gives
                // 'Close'.
                for (MenuItem menuItem : view.getItems())
                    if (menuItem.isEnabled()) texts.add(menuItem.getText().replace("&", "").split("  ")[0]);
                return texts;
            });
            // containsAll allows extra enabled items; the message lists the items that were found.
            assertTrue(enabled.containsAll(List.of("Tree View", "Table View", "JSON View", "Close Tab (No Prompt)",
                    "Split Vertically", "Split Horizontally", "History Manager...")), enabled.toString());

            ui(() -> {
                // Disposing the main window on its own thread closes the run. join then waits at
                // most TIMEOUT_MS and does not fail if the thread is still alive.
                main.dispose();
                return null;
            });
            program.join(TIMEOUT_MS);
        } finally {
            server.shutdownNow();
        }
    }

    /**
     * setExpanded alone sends no event, so Expand and DefaultSelection are sent for the item as a
     * double-click would send them.
     */
    private void expand(TreeItem item) {
        ui(() -> {
            item.setExpanded(true);
            send(item.getParent(), SWT.Expand, item);
            return send(item.getParent(), SWT.DefaultSelection, item);
        });
    }

    /**
     * Gives false as soon as the control or any ancestor is hidden or has zero width or height.
     * For example, a tree inside a pane of height 0 is not shown.
     */
    private static boolean shown(Control control) {
        for (Control c = control; c != null; c = c.getParent()) {
            if (!c.isVisible() || c.getSize().x == 0 || c.getSize().y == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * syncExec blocks until the supplier has run on the UI thread; the list carries its result out
     * of the lambda. If the supplier throws, or the display is disposed, the exception reaches the
     * caller before get(0).
     */
    private <T> T ui(Supplier<T> query) {
        List<T> result = new ArrayList<>();
        display.syncExec(() -> result.add(query.get()));
        return result.get(0);
    }

    /**
     * Runs the query on the calling thread and returns its first non-null result. A null result or
     * a RuntimeException means another try after 200 ms, which gives about 300 tries within 60,000
     * ms.
     */
    private static <T> T await(Supplier<T> query) throws InterruptedException {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            try {
                T value = query.get();
                if (value != null) {
                    return value;
                }
            } catch (RuntimeException displayNotReadyOrGone) {
                // the wizard's display is disposed before the main window's is created
            }
            Thread.sleep(200);
        }
        // An AssertionError makes a timeout count as a test failure.
        throw new AssertionError("timed out");
    }

    /** Sends the selection asynchronously: the handler may open a dialog with its own event loop. */
    private void click(Class<? extends Widget> type, String text) {
        // The lookup is synchronous, so a missing widget fails here with its text as the message.
        Widget widget = ui(() -> find(type, text));
        assertNotNull(widget, text);
        display.asyncExec(() -> {
            // notifyListeners alone does not change a radio button's state, so the selection is
            // set first, as a real click would set it.
            if (widget instanceof Button && (widget.getStyle() & SWT.RADIO) != 0) {
                ((Button) widget).setSelection(true);
            }
            widget.notifyListeners(SWT.Selection, new Event());
        });
    }

    /**
     * Gives the first item whose text, without ampersands, starts with the given text, or null if
     * there is none. Menus are not reached by collect, so menu items are looked up here instead.
     */
    private static MenuItem menuItem(Menu menu, String text) {
        for (MenuItem item : menu.getItems())
            if (item.getText().replace("&", "").startsWith(text)) return item;
        return null;
    }

    /**
     * event.item tells the tree listeners which item the event is about. Returning null lets the
     * call end a ui supplier.
     */
    private static Object send(Widget widget, int type, TreeItem item) {
        Event event = new Event();
        event.item = item;
        widget.notifyListeners(type, event);
        return null;
    }

    /**
     * Only undisposed, visible shells are considered; the first one in getShells order whose title
     * starts with the given text wins.
     */
    private Shell shell(String titleStart) {
        for (Shell shell : display.getShells()) {
            if (!shell.isDisposed() && shell.isVisible() && shell.getText().startsWith(titleStart)) {
                return shell;
            }
        }
        return null;
    }

    /**
     * Walks every shell's full widget tree on each call and gives the first widget of the type
     * whose text, without ampersands, starts with the given text. For example, a '&Next >' button
     * matches 'Next'.
     */
    private <T extends Widget> T find(Class<T> type, String text) {
        for (Shell shell : display.getShells()) {
            List<Widget> all = new ArrayList<>();
            collect(shell, all);
            for (Widget widget : all) {
                if (type.isInstance(widget) && !widget.isDisposed() && text(widget).replace("&", "").startsWith(text)) {
                    return type.cast(widget);
                }
            }
        }
        return null;
    }

    /**
     * The label is found by the start of its text. The field is taken to be the next child of the
     * same parent, so this depends on the order in which the form's controls were created.
     */
    private Control afterLabel(String label) {
        Label found = find(Label.class, label);
        Control[] siblings = found.getParent().getChildren();
        return siblings[List.of(siblings).indexOf(found) + 1];
    }

    /**
     * Matches tree items by the raw start of their text, with no ampersand removal, and gives the
     * first match across all shells.
     */
    private TreeItem item(String textStart) {
        for (Shell shell : display.getShells()) {
            List<Widget> all = new ArrayList<>();
            collect(shell, all);
            for (Widget widget : all) {
                if (widget instanceof TreeItem && ((TreeItem) widget).getText().startsWith(textStart)) {
                    return (TreeItem) widget;
                }
            }
        }
        return null;
    }

    /**
     * Gathers widgets depth first, each before its children. ToolBar items are added without going
     * deeper. Tree and TreeItem children are followed recursively, and any Composite, shells and
     * trees included, adds its child controls.
     */
    private static void collect(Widget widget, List<Widget> all) {
        all.add(widget);
        if (widget instanceof ToolBar) {
            all.addAll(List.of(((ToolBar) widget).getItems()));
        }
        if (widget instanceof Tree) {
            for (TreeItem item : ((Tree) widget).getItems()) {
                collect(item, all);
            }
        }
        if (widget instanceof TreeItem) {
            for (TreeItem item : ((TreeItem) widget).getItems()) {
                collect(item, all);
            }
        }
        if (widget instanceof Composite) {
            for (Control child : ((Composite) widget).getChildren()) {
                collect(child, all);
            }
        }
    }

    /**
     * Only Button, Label and ToolItem have a text here; every other widget gives "", so it never
     * matches a non-empty search text.
     */
    private static String text(Widget widget) {
        if (widget instanceof Button) {
            return ((Button) widget).getText();
        }
        if (widget instanceof Label) {
            return ((Label) widget).getText();
        }
        if (widget instanceof ToolItem) {
            return ((ToolItem) widget).getText();
        }
        return "";
    }
}
