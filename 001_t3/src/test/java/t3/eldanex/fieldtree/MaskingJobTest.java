/*
 * Tests data masking jobs at three levels: a unit's mapping run straight through the transfer
 * classes against an in-memory MongoDB, the Data Masking tab driven through its widgets in a test
 * main window, and a job's round trip through toMap and fromMap. The shared mapping helper masks
 * only the email field, so each test can spot masked output as a run of asterisks where an email
 * was. Widget tests need an X display and are skipped without one.
 */
package t3.eldanex.fieldtree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.junit.jupiter.api.Test;

import app.task.UnitException;
import app.utils.connman.MongoConnection;
import t3.utils.codec.query.CollectionView;
import t3.utils.export.InsertionMode;
import t3.utils.export.sink.CollectionDocumentExporter;
import t3.utils.source.MigrationTask;
import t3.utils.sqlexport.model.ColumnTypes;
import t3.utils.sqlexport.model.ExportField;
import t3.utils.transfer.job.TransferRunner;
import testsupport.InMemoryMongo;
import testsupport.MainWindow;
import testsupport.TempHome;

/**
 * The data masking job: a unit masks its source collection into its target collection, and the
 * job is saved and loaded as a map.
 */
class MaskingJobTest {

    /**
     * Builds a users tree with name and email and gives email MASK_ENTIRE_STRING; name stays
     * unmasked.
     */
    private static ColumnInput mapping() {
        ExportField root = new ExportField(null, "users", ColumnTypes.ANY);
        root.addChild(new ExportField(root, "name", ColumnTypes.STRING));
        root.addChild(new ExportField(root, "email", ColumnTypes.STRING));
        ColumnInput input = new ColumnInput(root);
        // Children keep the order of addChild, so index 1 is email.
        input.getRootNode().getChildren().get(1).withMaskingMethod(MaskingMethod.MASK_ENTIRE_STRING);
        return input;
    }

    @Test
    void masksTheSourceCollectionIntoTheTarget() throws Exception {
        try (InMemoryMongo mongo = new InMemoryMongo()) {
            MongoConnection conn = mongo.connect();
            conn.getDatabase("shop").getCollection("users").insertMany(List.of(
                    new Document("_id", 1).append("name", "Ann").append("email", "ann@x.org"),
                    new Document("_id", 2).append("name", "Bob").append("email", "bob@x.org")));
            // create sets the source database and collection; the target name defaults to the
            // source's plus "_masked", as the next assertion shows.
            MaskingUnit unit = MaskingUnit.create(new MaskingJob(), "shop", "users");
            unit.setMapping(mapping());
            assertEquals("users_masked", unit.getTargetCollection());

            // as MaskingJob.runUnits joins them
            File log = Files.createTempFile("dm", ".log").toFile();
            // One exporter writing to the unit's target, paired with the unit's masked nodes; the
            // temp file takes the executor's log.
            MaskingCompositeExecutor executor = new MaskingCompositeExecutor(Collections.singletonMap(
                    new CollectionDocumentExporter(conn, unit.getTargetDatabase(), unit.getTargetCollection(),
                            InsertionMode.OVERWRITE_EXISTING), unit.getMapping().collectNodes()), log);
            // run() has finished on return here, since the results are read straight after it.
            new TransferRunner(new MigrationTask(conn, CollectionView.of(unit.getSourceDatabase(),
                    unit.getSourceCollection()), true), executor).run();

            Document masked = conn.getDatabase("shop").getCollection("users_masked").find(new Document("_id", 2)).first();
            assertEquals("Bob", masked.get("name"));
            assertEquals("*********", masked.get("email"));
            assertEquals(2, conn.getDatabase("shop").getCollection("users_masked").countDocuments());
            // The source collection keeps the original email.
            assertEquals("bob@x.org", conn.getDatabase("shop").getCollection("users").find(new Document("_id", 2)).first().get("email"));
        }
    }

    /**
     * Mask Collection from a collection's menu item: the window opens the masking tab for the
     * collection and its connection; its picker boxes hold the connection, and the unit editor's
     * preview shows the collection masked.
     */
    @Test
    void masksTheCollectionAsItsMenuItemSetsItUp() throws Exception {
        assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        try (TempHome home = new TempHome(); InMemoryMongo mongo = new InMemoryMongo(); MainWindow main = new MainWindow(mongo)) {
            MainWindow.trial(true);
            main.connection.getDatabase("shop").getCollection("users")
                    .insertOne(new Document("_id", 1).append("name", "Ann").append("email", "ann@x.org"));
            // Each pair names a database and collection the tab starts with; here one pair gives
            // one unit.
            main.window.openDataMasking(main.connection, new ArrayList<>(List.of(Pair.create("shop", "users"))));
            DataMaskingTab tab = (DataMaskingTab) main.window.getWindowManager().getSelectedContent();
            // The tab gets its connection asynchronously, so the test waits for it.
            assertTrue(main.await(() -> tab.getActiveConnection() != null));

            // the unit editor, opened on the unit of the collection
            MaskingUnit unit = tab.job.getUnits().get(0);
            // editSelectedUnits works from the table's selection, which is set to the collection's
            // unit first.
            tab.unitTable.setSelection(new StructuredSelection(unit));
            tab.editSelectedUnits();
            MappingPanel editor = find(MappingPanel.class, tab);
            // The editor's panel and its action both get the connection later, so the mapping is
            // set only after both have it.
            assertTrue(main.await(() -> editor.getPanel().getConnection() != null && editor.getAction().getConnection() != null));
            unit.setMapping(mapping());
            StyledText preview = find(StyledText.class, editor.jsonPreview);
            // The preview must show the masked email and never the original.
            assertTrue(main.await(() -> preview.getText().contains("*********")), preview.getText());
            assertFalse(preview.getText().contains("ann@x.org"));
        } finally {
            MainWindow.trial(false);
        }
    }

    /**
     * Unticking a unit in the Overview, as a click on its box does, leaves it out of "Execute
     * enabled units": only the ticked unit's collection is masked.
     */
    @Test
    void executesOnlyTheTickedUnits() throws Exception {
        assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        try (TempHome home = new TempHome(); InMemoryMongo mongo = new InMemoryMongo(); MainWindow main = new MainWindow(mongo)) {
            MainWindow.trial(true);
            for (String name : List.of("users", "staff"))
                main.connection.getDatabase("shop").getCollection(name)
                        .insertOne(new Document("_id", 1).append("name", "Ann").append("email", "ann@x.org"));
            main.window.openDataMasking(main.connection,
                    new ArrayList<>(List.of(Pair.create("shop", "users"), Pair.create("shop", "staff"))));
            DataMaskingTab tab = (DataMaskingTab) main.window.getWindowManager().getSelectedContent();
            assertTrue(main.await(() -> tab.getActiveConnection() != null));
            // Both units get the email-masking mapping before anything runs.
            tab.job.getUnits().forEach(unit -> unit.setMapping(mapping()));

            Table table = tab.unitTable.getTable();
            assertTrue(main.await(() -> table.getItemCount() == 2));
            TableItem staff = table.getItem(1);
            // Units start enabled, and their rows start ticked.
            assertTrue(table.getItem(0).getChecked() && staff.getChecked(), "enabled units show their tick");
            // setChecked alone fires no event, so a Selection event carrying the item and CHECK
            // detail stands in for the user's click and lets the tab untick the staff unit.
            staff.setChecked(false);
            Event click = new Event();
            click.item = staff;
            click.detail = SWT.CHECK;
            table.notifyListeners(SWT.Selection, click);

            // the confirmation and the trial's document limit are answered
            Runnable stop = main.watchWindows(dialog -> {
                // Each dialog that opens during the run is answered with its Yes or OK button
                // where it has one.
                Button yes = MainWindow.find(dialog, Button.class, b -> b.getText().equals("Yes") || b.getText().equals("OK"));
                if (yes != null) yes.notifyListeners(SWT.Selection, new Event());
            });
            // The toolbar whose first item is "Execute enabled units"; clicking that item starts
            // the run.
            MainWindow.find(tab, ToolBar.class, t -> t.getItemCount() > 0 && t.getItem(0).getText().equals("Execute enabled units"))
                    .getItem(0).notifyListeners(SWT.Selection, new Event());
            // Waits until the run has written the one users document before stopping the dialog
            // watcher.
            assertTrue(main.await(() -> main.connection.getDatabase("shop").getCollection("users_masked").countDocuments() == 1));
            stop.run();
            assertEquals("*********", main.connection.getDatabase("shop").getCollection("users_masked").find().first().get("email"));
            // The unticked unit never ran, so staff_masked was never created.
            assertFalse(main.connection.getDatabase("shop").listCollectionNames().into(new ArrayList<>()).contains("staff_masked"));
        } finally {
            MainWindow.trial(false);
        }
    }

    /**
     * Depth-first search starting with control itself; returns the first match in pre-order, or
     * null if none.
     */
    private static <T> T find(Class<T> type, Control control) {
        if (type.isInstance(control)) return type.cast(control);
        if (control instanceof Composite)
            for (Control child : ((Composite) control).getChildren()) {
                T found = find(type, child);
                if (found != null) return found;
            }
        return null;
    }

    @Test
    void savesAndLoadsTheJob() {
        MaskingJob job = new MaskingJob();
        UUID connectionId = UUID.randomUUID();
        job.setSourceConnectionId(connectionId);
        MaskingUnit first = MaskingUnit.create(job, "shop", "users");
        first.setMapping(mapping());
        job.addUnit(first);
        MaskingUnit second = MaskingUnit.create(job, "shop", "orders");
        // The second unit gets its own target database and is disabled, so both settings must
        // survive the round trip.
        second.setTargetDatabase("archive");
        second.setIncluded(false);
        job.addUnit(second);

        MaskingJob loaded = MaskingJob.fromMap(job.toMap());
        assertEquals(connectionId, loaded.getSourceConnectionId());
        assertEquals(2, loaded.getUnits().size());
        // Only the first unit is still included after loading.
        assertEquals(List.of(loaded.getUnits().get(0)), loaded.getIncludedUnits());
        assertEquals("archive", loaded.getUnits().get(1).getTargetDatabase());
        // The target collection was never set, and the loaded unit still derives orders_masked
        // from its source.
        assertEquals("orders_masked", loaded.getUnits().get(1).getTargetCollection());
        // collectNodes gives only masked nodes: email, not name.
        List<MaskingNode> masked = loaded.getUnits().get(0).getMapping().collectNodes();
        assertEquals(1, masked.size());
        assertEquals("email", masked.get(0).getField().getName());
        assertEquals(MaskingMethod.MASK_ENTIRE_STRING, masked.get(0).getMaskingMethod());
        // Loaded units point back to the loaded job, not to the one that was saved.
        assertEquals(loaded.getUnits().get(0).getParentJob(), loaded);

        Map map = job.toMap();
        // A map whose version is 2 is refused with UnitException.
        map.put("version", 2);
        assertThrows(UnitException.class, () -> MaskingJob.fromMap(map));
    }

    @Test
    void savedFixedDateIsLoadedUnderAnotherLocale() {
        Locale before = Locale.getDefault();
        // Saving and loading both run under the German locale and the date must come back equal;
        // the old default is restored in finally so later tests keep it.
        Locale.setDefault(Locale.GERMANY);
        try {
            FixedDateOption saved = new FixedDateOption();
            saved.setFixedDate(new Date(1_600_000_000_000L));
            Map map = new HashMap();
            saved.saveToMap(map);
            FixedDateOption loaded = new FixedDateOption();
            loaded.loadFromMap(map);
            assertEquals(saved.getFixedDate(), loaded.getFixedDate());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    void refusesToRunWithoutConnectionOrUnits() {
        // A job with no connection and no units gives these two issue titles, in this order.
        List<ValidationIssue> issues = new MaskingJob().validate(Collections.emptyList());
        assertEquals(List.of("No source connection provided", "No data masking units"),
                issues.stream().map(ValidationIssue::getTitle).collect(java.util.stream.Collectors.toList()));
        MaskingJob job = new MaskingJob();
        MaskingUnit unit = MaskingUnit.create(job, "shop", "users");
        // The default target users_masked differs from users, so the unit does not map a
        // collection onto itself; naming the target users does.
        assertFalse(unit.isIdentityMapping());
        unit.setTargetCollection("users");
        assertTrue(unit.isIdentityMapping());
    }
}
