/*
 * Drives the real main window through SWT over an in-memory server whose shop database holds one
 * orders document. Each test opens menus, tabs or dialogs and checks the selected dock content,
 * tab titles or the texts the controls show. Every test opens a temporary home, the server and the
 * window in one try-with-resources, so they close in reverse order. New shells are handled through
 * MainWindow.readWindowOpenedBy and watchWindows callbacks. Trial mode, AppProperties and the key
 * store are shared through getInstance or static calls, so tests that change them reset them in
 * finally.
 */
package t3.eldanex.actions;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.analysis.ui.AnalysisTab;
import app.task.DataCompareTask;
import app.task.MigrationToSqlObject;
import app.task.Task;
import app.task.TaskManager;
import app.utils.connman.ConnectionManager;
import t3.analysis.AnalysisRoot;
import t3.analysis.impl.AnalysisControllerImpl;
import t3.compare.model.ObjectLocation;
import t3.compare2.ComparisonSet;
import t3.compare2.ComparisonTab;
import t3.eldanex.actions.stats.AllStatsTab;
import t3.eldanex.actions.stats.IndexPropertiesTab;
import t3.eldanex.editors.MigrationToSqlTab;
import t3.eldanex.function.StoredFunctionManager;
import t3.utils.export.importunit.DcsUnit;
import t3.utils.export.tab.ExportTab;
import t3.utils.gui.fx.pane.embed.swt.FxCanvas;
import t3.utils.gui.dialogs.AboutDialog;
import t3.utils.al.tabs.ComposablePanel;
import t3.utils.al.tabs.DockManager;
import t3.utils.appprops.AppProperties;
import t3.utils.keystore.KeyStoreType;
import t3.utils.keystore.SecretChars;
import t3.utils.keystore.SslSettingsChange;
import t3.utils.sqlexport.ExportUnit;
import t3.utils.sqlexport.MigrationToSqlJob;
import t3.utils.state.ArchiveImportPage;
import t3.utils.state.StateManager;
import t3.utils.state.StateParams;
import t3.utils.swt.dock.DockItem;
import t3.utils.swtutil.widgets.EditorContext;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.IndexNode;
import testsupport.InMemoryMongo;
import testsupport.MainWindow;
import testsupport.TempHome;

/** The main window's menus and the tabs and dialogs they open, over a connection to shop.orders. */
class MainWindowMenusTest {

    @BeforeEach
    void needsDisplay() {
        // When DISPLAY is unset every test is skipped rather than failed, because the window
        // cannot open without an X display.
        assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
    }

    /**
     * Each test gets its own server seeded with one order, so shop and its orders collection exist
     * before the window lists the databases.
     */
    private static InMemoryMongo shop() throws Exception {
        InMemoryMongo mongo = new InMemoryMongo();
        mongo.connect().getDatabase("shop").getCollection("orders").insertOne(new Document("item", "pen"));
        return mongo;
    }

    @Test
    void databaseMenuOpensTheStatisticsOfAllCollectionsAndTheStoredFunctions() throws Exception {
        try (TempHome home = new TempHome(); InMemoryMongo mongo = shop(); MainWindow main = new MainWindow(mongo)) {
            // Selecting shop in the tree gives the Database menu actions their target database.
            main.selectDatabase("shop");
            main.choose("Database", "Collection Statistics");
            assertInstanceOf(AllStatsTab.class, main.window.getWindowManager().getSelectedContent());
            main.choose("Database", "Add / Edit Stored Functions");
            assertInstanceOf(StoredFunctionManager.class, main.window.getWindowManager().getSelectedContent());
        }
    }

    @Test
    void indexPropertiesAndTheValidatorShowTheirCollection() throws Exception {
        try (TempHome home = new TempHome(); InMemoryMongo mongo = shop(); MainWindow main = new MainWindow(mongo)) {
            DatabaseNode shop = main.selectDatabase("shop");
            // Connecting the node loads its collections asynchronously; the await polls until
            // orders appears, because the index node below needs that collection node.
            main.window.getTreeView().connectNode(shop);
            assertTrue(main.await(() -> shop.getCollection("orders") != null));

            // Index > Show Properties: the tab is its dock item's content (the session saves it)
            // and shows the index
            IndexPropertiesTab tab = (IndexPropertiesTab) main.window
                    .openIndexProperties(new IndexNode("_id_", shop.getCollection("orders")));
            assertSame(tab, main.window.getWindowManager().getSelectedContent());
            // The message is built after the wait, so a failure shows the texts the tab held
            // instead of the index name.
            assertTrue(main.await(() -> texts(tab).contains("_id_")), texts(tab).toString());

            // Collection > Validator: its header names the collection in its database
            main.window.getTreeView().select(shop.getCollection("orders"), true);
            // Runs the validator action for the selected collection and returns the texts of the
            // window it opens.
            List<String> header = main.readWindowOpenedBy(main.window::openValidatorForSelection, MainWindowMenusTest::texts);
            // retainAll keeps order and drops every other header text, so the equality proves each
            // name appears exactly once with the database before the collection.
            header.retainAll(List.of("shop", "orders"));
            assertEquals(List.of("shop", "orders"), header);
        }
    }

    @Test
    void nextAndPreviousTabAboutAndFeatureGallery() throws Exception {
        try (TempHome home = new TempHome(); InMemoryMongo mongo = shop(); MainWindow main = new MainWindow(mongo)) {
            DatabaseNode shop = main.selectDatabase("shop");
            // Three stored-function tabs give a first, a middle and a last tab, so Next and
            // Previous are tested away from the ends.
            for (int i = 0; i < 3; i++) main.window.openStoredFunctions(shop);
            DockItem[] tabs = main.window.getWindowManager().getAllTabs();
            main.window.getWindowManager().selectTab(tabs[0]);
            // Starting from tabs[0], Next must select tabs[1], and Previous must bring back
            // tabs[0].
            main.choose("View", "Next Tab");
            assertSame(tabs[1], main.window.getWindowManager().getSelectedTab());
            main.choose("View", "Previous Tab");
            assertSame(tabs[0], main.window.getWindowManager().getSelectedTab());

            // The About shell is recognised by the AboutDialog object it carries as its data.
            assertInstanceOf(AboutDialog.class, main.readWindowOpenedBy(() -> main.choose("Help", "About"), s -> s.getData()));
            // The Feature Gallery shell is recognised only by its title.
            assertEquals("Features", main.readWindowOpenedBy(() -> main.choose("Help", "Feature Gallery"), s -> s.getText()));
        }
    }

    /** View > Split gives the tab an area of its own; closing that tab removes the area again. */
    @Test
    void closingTheLastTabOfASplitAreaRemovesTheArea() throws Exception {
        try (TempHome home = new TempHome(); InMemoryMongo mongo = shop(); MainWindow main = new MainWindow(mongo)) {
            DatabaseNode shop = main.selectDatabase("shop");
            // Two tabs are needed so that after the split one stays in the first folder and the
            // other moves to the new area.
            for (int i = 0; i < 2; i++) main.window.openStoredFunctions(shop);
            EditorContext first = main.window.getWindowManager().getAllTabs()[0].getFolder();
            main.choose("View", "Split Vertically");
            // The moved tab is the only one whose folder is not the original folder.
            DockItem moved = Arrays.stream(main.window.getWindowManager().getAllTabs())
                    .filter(tab -> tab.getFolder() != first).findFirst().orElseThrow();
            EditorContext area = moved.getFolder();
            // The new area holds only the moved tab, so closing that tab leaves the area empty.
            assertEquals(1, area.getItemCount());
            DockManager.closeTabs(new DockItem[] { moved });
            // The area's disposal is polled for rather than checked at once; the test fails if it
            // does not happen within the wait.
            assertTrue(main.await(area::isDisposed));
        }
    }

    /** View > Close Tab ends the tab's content, so a closed charts tab stops sampling. */
    @Test
    void closingATabEndsItsContent() throws Exception {
        try (TempHome home = new TempHome(); InMemoryMongo mongo = shop(); MainWindow main = new MainWindow(mongo)) {
            main.selectDatabase("shop");
            // The returned control is the tab's content, which Close Tab must end.
            Control charts = main.window.openServerStatusChartsTab();
            main.choose("View", "Close Tab");
            // Checked without await, so Close Tab must dispose the content before the menu call
            // returns.
            assertTrue(charts.isDisposed());
        }
    }

    /** A charts tab is saved with the session and built again from its saved state, charts and connection with it, drawing without a crash. */
    @Test
    void aChartsTabComesBackFromItsSavedState() throws Exception {
        try (TempHome home = new TempHome(); InMemoryMongo mongo = shop(); MainWindow main = new MainWindow(mongo)) {
            main.selectDatabase("shop");
            ComposablePanel charts = (ComposablePanel) main.window.openServerStatusChartsTab();
            // capture records the state of the open panels; the charts panel's state must then be
            // listed under the type ServerStatusCharts.
            StateManager.getInstance().capture();
            assertTrue(StateManager.getInstance().findByType("ServerStatusCharts").contains(charts.getState()));
            List<Throwable> uncaught = new ArrayList<>();
            // Uncaught exceptions on this thread during the rebuild are collected instead of
            // ending the test; the list must be empty after the handler is removed.
            Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
            // A clone of the saved state is restored into the original panel's folder, so the
            // first panel's own state object stays untouched for the comparison below.
            ComposablePanel again = ArchiveImportPage.restore(ComposablePanel.class, charts.getState().cloneState(),
                    new StateParams("parent", charts.getFolder()));
            assertEquals(charts.getState(), again.getState());
            // Waits until no FxCanvas in the rebuilt panel is left without a scene, meaning every
            // chart canvas has been given its scene.
            assertTrue(main.await(() -> MainWindow.find(again, FxCanvas.class, canvas -> canvas.getScene() == null) == null));
            Thread.currentThread().setUncaughtExceptionHandler(null);
            assertEquals(List.of(), uncaught);
        }
    }

    /** A compare task of shop.orders against shop.orders_copy on the mongo. */
    private static DataCompareTask ordersCompare(InMemoryMongo mongo) {
        // Source and target use the same connection id; only the collections differ, and
        // orders_copy is never created on the seeded server.
        ComparisonSet set = ComparisonSet.fromMap(Map.of("sourceConnectionId", mongo.info.getId().toString(),
                "targetConnectionId", mongo.info.getId().toString(), "comparisonConfigs", List.of(Map.of(
                        "source", new ObjectLocation("shop", "orders").toMap(),
                        "target", new ObjectLocation("shop", "orders_copy").toMap()))));
        return new DataCompareTask("orders compare", new DcsUnit(set));
    }

    /** Tasks > Edit runs the task's execute, as for each selected task. */
    @Test
    void editOfASavedCompareTaskOpensItsCompareTab() throws Exception {
        try (TempHome home = new TempHome(); InMemoryMongo mongo = shop(); MainWindow main = new MainWindow(mongo)) {
            // Trial mode is switched off again in finally, even when an assertion fails.
            MainWindow.trial(true);
            DataCompareTask task = ordersCompare(mongo);
            // The first execute opens the compare tab for the task.
            task.execute();
            // View > Close All Tabs closes the task's tab; Edit then opens it again
            main.choose("View", "Close All Tabs");
            // With every tab closed, the second execute must open a fresh tab instead of selecting
            // a disposed one.
            task.execute();

            // The tab title is the task name, and its texts must come to include the target
            // collection.
            ComparisonTab tab = (ComparisonTab) main.window.getWindowManager().getSelectedContent();
            assertEquals("orders compare", main.window.getWindowManager().getSelectedTab().getText());
            assertTrue(main.await(() -> texts(tab).contains("orders_copy")), texts(tab).toString());
        } finally {
            MainWindow.trial(false);
        }
    }

    /** Save task in a task's tab writes the task; the program stays up and the tab open under the task's name. */
    @Test
    void savingATaskFromItsTabKeepsTheTabOpen() throws Exception {
        try (TempHome home = new TempHome(); InMemoryMongo mongo = shop(); MainWindow main = new MainWindow(mongo)) {
            MainWindow.trial(true);
            ordersCompare(mongo).execute();
            ComparisonTab tab = (ComparisonTab) main.window.getWindowManager().getSelectedContent();
            assertTrue(main.await(() -> texts(tab).contains("orders_copy")), texts(tab).toString());
            // Takes the first toolbar in the tab that has items, then its item labelled "Save
            // task".
            ToolItem save = Arrays.stream(MainWindow.find(tab, ToolBar.class, b -> b.getItemCount() > 0).getItems())
                    .filter(i -> "Save task".equals(i.getText())).findFirst().orElseThrow();

            // Sends a selection event straight to the tool item, as a click would.
            save.notifyListeners(SWT.Selection, new Event());
            // The task manager must now hold a task named after the compare task.
            assertTrue(TaskManager.getInstance().getTasks().stream().anyMatch(t -> "orders compare".equals(((Task) t).getName())));
            // The same tab instance stays selected under the same title, so saving neither closed
            // nor replaced it.
            assertSame(tab, main.window.getWindowManager().getSelectedContent());
            assertEquals("orders compare", main.window.getWindowManager().getSelectedTab().getText());
        } finally {
            MainWindow.trial(false);
        }
    }

    /** A scheduled task's run looks up its connection on its own thread, also while the connection manager is open. */
    @Test
    void aTaskLooksUpItsConnectionWhileTheConnectionManagerIsOpen() throws Exception {
        try (TempHome home = new TempHome(); InMemoryMongo mongo = shop(); MainWindow main = new MainWindow(mongo)) {
            AtomicReference<Throwable> failure = new AtomicReference<>();
            // The lookup thread is started and joined inside the callback, so it runs its whole
            // course while the connection manager dialog is open.
            main.readWindowOpenedBy(() -> ConnectionManager.getInstance().openDialog(main.shell, id -> null), manager -> {
                // as MaskingJob.runUnits looks up the source connection
                Thread lookup = new Thread(() -> {
                    try {
                        ConnectionManager.getInstance().findConnection(mongo.info.getId());
                    } catch (Throwable e) {
                        // The throwable is stored for the check after the dialog, because an
                        // assertion failing inside this thread would not fail the test.
                        failure.set(e);
                    }
                });
                lookup.start();
                assertDoesNotThrow(() -> lookup.join());
                return manager;
            });
            assertNull(failure.get());
        }
    }

    /** Edit > Preferences after "I forgot my password": a proxy password of the old key store isn't shown. */
    @Test
    void preferencesOpenAfterTheKeyStoreWasReplaced() throws Exception {
        try (TempHome home = new TempHome(); InMemoryMongo mongo = shop(); MainWindow main = new MainWindow(mongo)) {
            // Installs a key store built from the master password "master-1" and stores the proxy
            // password under it; ensureDefault then replaces that key store, leaving the stored
            // password encrypted with the old key.
            SslSettingsChange.install(SslSettingsChange.create("master-1".toCharArray()));
            AppProperties.getInstance().getProxyConfigForLicenseManager().setBasicAuthCredentials(new SecretChars("proxy-pass".toCharArray()));
            SslSettingsChange.ensureDefault();
            String shown = main.readWindowOpenedBy(() -> main.choose("Edit", "Preferences"),
                    s -> MainWindow.find(s, Text.class, t -> t.getEchoChar() != 0).getText());
            // AES/CBC with the wrong key fails on its padding, or (about once in 256) yields other bytes
            assertNotEquals("proxy-pass", shown);
        } finally {
            // Restores the default key store and an empty proxy password so later tests start from
            // the same settings.
            SslSettingsChange.ensureDefault();
            AppProperties.getInstance().getProxyConfigForLicenseManager().setBasicAuthCredentials(new SecretChars());
        }
    }

    /** Preferences > Passwords > Switch to cryptographic key store after "I forgot my password", a proxy password of the old key store saved. */
    @Test
    void switchToAKeyStoreAfterTheKeyStoreWasReplaced() throws Exception {
        // The key store type is saved here and set back in finally, because the test changes it.
        KeyStoreType before = AppProperties.getInstance().getKeyStore();
        try (TempHome home = new TempHome(); InMemoryMongo mongo = shop(); MainWindow main = new MainWindow(mongo)) {
            SslSettingsChange.install(SslSettingsChange.create("master-1".toCharArray()));
            AppProperties.getInstance().getProxyConfigForLicenseManager().setBasicAuthCredentials(new SecretChars("proxy-pass".toCharArray()));
            SslSettingsChange.ensureDefault();
            // Sets the default key store type, so that Preferences offers the switch to the
            // cryptographic key store.
            AppProperties.getInstance().setKeyStore(KeyStoreType.DefaultKeyStore);
            // Answers only the Master Password dialog. Each find returns the first empty Text;
            // after the first setText that field is no longer empty, so the second find reaches
            // the confirmation field. Set is then pressed.
            Runnable stop = main.watchWindows(dialog -> {
                if (!"Master Password".equals(dialog.getText())) return;
                MainWindow.find(dialog, Text.class, t -> t.getText().isEmpty()).setText("master-2");
                MainWindow.find(dialog, Text.class, t -> t.getText().isEmpty()).setText("master-2");
                MainWindow.find(dialog, Button.class, b -> "Set".equals(b.getText())).notifyListeners(SWT.Selection, new Event());
            });
            try {
                String active = main.readWindowOpenedBy(() -> main.choose("Edit", "Preferences"), s -> {
                    MainWindow.find(s, Button.class, b -> b.getText().startsWith("Switch to cryptographic")).notifyListeners(SWT.Selection, new Event());
                    // The status label is the one-line label mentioning "key store"; after the
                    // switch it must name the cryptographic key store.
                    return MainWindow.find(s, Label.class, l -> l.getText().contains("key store") && !l.getText().contains("\n")).getText();
                });
                assertEquals("Cryptographic key store", active);
            } finally {
                // Stops the watcher even when the switch or the label lookup fails.
                stop.run();
            }
        } finally {
            SslSettingsChange.ensureDefault();
            AppProperties.getInstance().setKeyStore(before);
            AppProperties.getInstance().getProxyConfigForLicenseManager().setBasicAuthCredentials(new SecretChars());
        }
    }

    /** Preferences > General > Show database in collection tabs: a collection tab's title names its database. */
    @Test
    void collectionTabNamesItsDatabaseWhileThePreferenceIsOn() throws Exception {
        try (TempHome home = new TempHome(); InMemoryMongo mongo = shop(); MainWindow main = new MainWindow(mongo)) {
            // The preference is shared by the whole program, so it is switched off again in
            // finally.
            AppProperties.getInstance().setShowDbInCollectionsTab(true);
            main.window.openCollectionTab("shop", "orders", main.connection);
            // With the preference on, the tab title joins database and collection with a dot.
            assertEquals("shop.orders", main.window.getWindowManager().getSelectedTab().getText());
        } finally {
            AppProperties.getInstance().setShowDbInCollectionsTab(false);
        }
    }

    /** A Schema tab without a connection (restored after showing a file's result): Run fails and the options page comes back. */
    @Test
    void schemaRunWithoutAConnectionGivesTheOptionsPageBack() throws Exception {
        try (TempHome home = new TempHome(); InMemoryMongo mongo = shop(); MainWindow main = new MainWindow(mongo)) {
            // The schema tab runs its analysis through this controller over the connection
            // manager, so it must be bound before the tab opens.
            main.window.bindReportHost(new AnalysisControllerImpl(ConnectionManager.getInstance()));
            // This root is built from names alone, unlike the cancel test below, which passes
            // main.connection.
            AnalysisTab tab = main.window.openSchemaExplorer("Schema: shop.orders", new AnalysisRoot("shop", "orders", false));
            ToolItem run = Arrays.stream(MainWindow.find(tab, ToolBar.class, b -> b.getItemCount() > 0).getItems())
                    .filter(i -> "Run analysis".equals(i.getText())).findFirst().orElseThrow();
            // Pressing Run must open a window titled "Schema Analysis", and afterwards Run must be
            // enabled again.
            assertEquals("Schema Analysis", main.readWindowOpenedBy(() -> run.notifyListeners(SWT.Selection, new Event()), s -> s.getText()));
            assertTrue(main.await(run::isEnabled));
        }
    }

    /** Cancel of a running Schema analysis gives the options page back, with Run enabled again and no failure dialog. */
    @Test
    void cancelOfARunningSchemaAnalysisGivesTheOptionsPageBack() throws Exception {
        try (TempHome home = new TempHome(); InMemoryMongo mongo = shop(); MainWindow main = new MainWindow(mongo)) {
            List<Document> documents = new ArrayList<>();
            // 200,000 documents make the count take long enough that Cancel arrives while the
            // query is still running.
            for (int i = 0; i < 200_000; i++) documents.add(new Document("n", i));
            mongo.connect().getDatabase("shop").getCollection("big").insertMany(documents);
            main.window.bindReportHost(new AnalysisControllerImpl(ConnectionManager.getInstance()));
            AnalysisTab tab = main.window.openSchemaExplorer("Schema: shop.big", AnalysisRoot.create(main.connection, true, "shop", "big"));
            // The source combo is the one whose first entry is "All (matching)"; selecting it and
            // firing its event makes the analysis read the whole collection.
            Combo source = MainWindow.find(tab, Combo.class, c -> c.indexOf("All (matching)") == 0);
            source.select(0);
            source.notifyListeners(SWT.Selection, new Event());
            ToolItem run = Arrays.stream(MainWindow.find(tab, ToolBar.class, b -> b.getItemCount() > 0).getItems())
                    .filter(i -> "Run analysis".equals(i.getText())).findFirst().orElseThrow();
            List<String> dialogs = new ArrayList<>();
            // Each window that opens while the analysis runs is recorded and closed, so a failure
            // dialog shows up in the list instead of blocking the test.
            Runnable stopClosing = main.watchWindows(dialog -> { dialogs.add(dialog.getText()); dialog.close(); });
            run.notifyListeners(SWT.Selection, new Event());
            // cancelled while the server counts the documents: the interrupt reaches the driver
            assertTrue(main.await(() -> MainWindow.find(tab, Label.class, l -> l.getText().startsWith("Running query")) != null));
            MainWindow.find(tab, Button.class, b -> "Cancel".equals(b.getText())).notifyListeners(SWT.Selection, new Event());
            assertTrue(main.await(run::isEnabled));
            stopClosing.run();
            // An empty list means the cancel opened no dialog at all.
            assertEquals(List.of(), dialogs);
        }
    }

    /** Tasks > New Task > Export > OK: the export wizard of the tree's collection, then its Export tab. */
    @Test
    void newExportTaskOpensTheExportTabOfTheSelectedCollection() throws Exception {
        try (TempHome home = new TempHome(); InMemoryMongo mongo = shop(); MainWindow main = new MainWindow(mongo)) {
            main.selectCollection("shop", "orders");
            // Answers both dialogs: the task-type dialog has an Export radio button, which is
            // selected, fired and confirmed with OK; any other dialog gets Finish.
            Runnable stopPressing = main.watchWindows(dialog -> {
                Button export = MainWindow.find(dialog, Button.class, b -> b.getText().equals("Export") && (b.getStyle() & SWT.RADIO) != 0);
                if (export != null) {
                    export.setSelection(true);
                    export.notifyListeners(SWT.Selection, new Event());
                    MainWindow.press(dialog, "OK");
                } else {
                    MainWindow.press(dialog, "Finish");
                }
            });
            // openNewTask returns only after the dialogs are done, so the watcher can be stopped
            // right after.
            main.window.openTasksTab().openNewTask();
            stopPressing.run();
            // assertInstanceOf also returns the content cast to ExportTab.
            ExportTab tab = assertInstanceOf(ExportTab.class, main.window.getWindowManager().getSelectedContent());
            // its unit exports orders, to a file named after it
            assertNotNull(MainWindow.find(tab, Text.class, t -> t.getText().endsWith("orders.json")));
        }
    }

    /** A changed Export tab asks before View > Close Tab closes it, as import tabs ask; closing the question keeps the tab. */
    @Test
    void aChangedExportTabAsksBeforeItCloses() throws Exception {
        try (TempHome home = new TempHome(); InMemoryMongo mongo = shop(); MainWindow main = new MainWindow(mongo)) {
            main.selectCollection("shop", "orders");
            // Finishes the export wizard with its defaults, which opens the Export tab.
            Runnable stopFinishing = main.watchWindows(dialog -> MainWindow.press(dialog, "Finish"));
            main.window.getTreeView().exportSelectedItems();
            stopFinishing.run();
            ExportTab tab = (ExportTab) main.window.getWindowManager().getSelectedContent();
            // Ticking the commas option and firing its event marks the tab as changed.
            Button commas = MainWindow.find(tab, Button.class, b -> b.getText().startsWith("Export with commas"));
            commas.setSelection(true);
            commas.notifyListeners(SWT.Selection, new Event());

            // Close Tab must open the "Task Configuration" question, and the tab must still be
            // there afterwards.
            assertEquals("Task Configuration", main.readWindowOpenedBy(() -> main.choose("View", "Close Tab"), Shell::getText));
            assertFalse(tab.isDisposed());
        }
    }

    /** A saved Migration to SQL task opened again (Tasks > Edit) with a unit unticked asks before View > Close Tab closes it. */
    @Test
    void aReopenedChangedMigrationToSqlTaskAsksBeforeItCloses() throws Exception {
        try (TempHome home = new TempHome(); InMemoryMongo mongo = shop(); MainWindow main = new MainWindow(mongo)) {
            MainWindow.trial(true);
            // The job is built in code with one export unit for shop.orders and the window's
            // connection as its source; executing it as a task opens its tab.
            MigrationToSqlJob job = new MigrationToSqlJob();
            job.setSourceConnectionId(main.connection.getServerId());
            job.addExportUnit(ExportUnit.create(job, "shop", "orders"));
            MigrationToSqlObject.create("orders to sql", job).execute();
            MigrationToSqlTab tab = (MigrationToSqlTab) main.window.getWindowManager().getSelectedContent();
            // The units table is the only table with exactly one row.
            Table units = MainWindow.find(tab, Table.class, t -> t.getItemCount() == 1);
            units.getItem(0).setChecked(false);
            // setChecked alone sends no event, so a check event naming the row is sent by hand, as
            // a click on the box would send.
            Event untick = new Event();
            untick.detail = SWT.CHECK;
            untick.item = units.getItem(0);
            units.notifyListeners(SWT.Selection, untick);

            // Close Tab must ask the "Task Configuration" question instead of closing the changed
            // tab.
            assertEquals("Task Configuration", main.readWindowOpenedBy(() -> main.choose("View", "Close Tab"), Shell::getText));
            assertFalse(tab.isDisposed());
        } finally {
            MainWindow.trial(false);
        }
    }

    /** The texts the control shows in its labels, trees' top items and tables' cells. */
    private static List<String> texts(Control control) {
        // Walks the control tree depth-first. A table gives one text per column of each row, and
        // at least one when it has no columns: 2 rows × 3 columns give 6 strings, 2 rows × 0
        // columns give 2. Only a tree's top items are read. Tables and trees are composites too,
        // so their children are added after their items.
        List<String> texts = new ArrayList<>();
        if (control instanceof Label) texts.add(((Label) control).getText());
        if (control instanceof Tree)
            for (TreeItem item : ((Tree) control).getItems()) texts.add(item.getText());
        if (control instanceof Table)
            for (TableItem item : ((Table) control).getItems())
                for (int i = 0; i < Math.max(1, ((Table) control).getColumnCount()); i++) texts.add(item.getText(i));
        if (control instanceof Composite)
            for (Control child : ((Composite) control).getChildren()) texts.addAll(texts(child));
        return texts;
    }
}
