/*
 * Opens the CSV import tab on a saved CsvImportUnit without the main window, runs the import
 * against an in-memory MongoDB, and compares the documents written to shop.people. openTabFolder
 * gives EditorContext a shell and a DockManager whose refresh and persistence hooks do nothing;
 * BsonArchiveImportTabTest reuses it. Opening the tab writes into the unit's CsvOptions, so the
 * tests read the inferred types from the unit and import from that same object. importPeople runs
 * the import through ConnectionTaskFactory and blocks on a future that the finish callback
 * completes.
 */
package t3.utils.export.collectionimport;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

import app.utils.connman.MongoConnection;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.al.tabs.DockManager;
import t3.utils.export.CollationConverter;
import t3.utils.export.ExportFileLocation;
import t3.utils.export.InsertionMode;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.export.importunit.CsvImportUnit;
import t3.utils.export.importunit.ImportTarget;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.jsonio.ConnectionTaskFactory;
import t3.utils.jsonio.ServiceFactory;
import t3.utils.progress.OpController;
import t3.utils.swt.dock.DockItem;
import t3.utils.swtutil.widgets.EditorContext;
import testsupport.InMemoryMongo;

/** The CSV import tab, opened on a saved unit as TabManager opens it, on the X display that DISPLAY names. */
class CsvImportTabTest {

    /**
     * Each test gets a fresh directory for its CSV file.
     */
    @TempDir
    Path dir;
    /**
     * As a registered extension, the in-memory server has its lifecycle driven by JUnit.
     * mongo.info supplies the connection id the import target refers to.
     */
    @RegisterExtension
    final InMemoryMongo mongo = new InMemoryMongo();

    /** The tab infers the column types from the preview rows; a type changed in the field table is used. */
    @Test
    void importsWithTheInferredTypes() throws Exception {
        // Without an X display SWT cannot open a shell, so the test is skipped rather than failed.
        assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        // There is one header row and one data row. The expected inference reads name as STRING,
        // age as INT32, score as DOUBLE, member as BOOLEAN, joined as DATE and zip 01234 as INT32.
        Path file = Files.writeString(dir.resolve("people.csv"),
                "name,age,score,member,joined,zip\nAnn,42,1.5,true,2020-01-02,01234\n");
        MongoConnectionInfo mci = mongo.info;
        CsvImportUnit unit = new CsvImportUnit(new ImportTarget(mci.getId(), "shop", "people", InsertionMode.ABORT),
                ExportFileLocation.fromPath(file), new CsvOptions());
        CsvImportTab tab = open(unit);
        CollationConverter S = CollationConverter.STRING, I = CollationConverter.INT32;
        assertArrayEquals(new CollationConverter[] {S, I, CollationConverter.DOUBLE, CollationConverter.BOOLEAN,
                CollationConverter.DATE, I}, unit.getCsvOptions().columnTypes);
        // Switching the last column to STRING keeps the leading zero, which is why the expected
        // zip is "01234" and not 1234.
        tab.setColumnTypes(new CollationConverter[] {S, I, CollationConverter.DOUBLE, CollationConverter.BOOLEAN,
                CollationConverter.DATE, S});

        // importPeople strips _id, so the documents compare on the CSV fields only. The joined
        // value is the Date that the DATE converter is expected to produce from the CSV text.
        assertEquals(List.of(new Document("name", "Ann").append("age", 42).append("score", 1.5).append("member", true)
                .append("joined", new Date(1577923200000L)).append("zip", "01234")), importPeople(unit));
    }

    /** A saved unit with renamed target fields, opened again, imports under the renamed fields. */
    @Test
    void keepsTheSavedFieldRenames() throws Exception {
        assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        Path file = Files.writeString(dir.resolve("people.csv"), "name,age\nAnn,42\n");
        CsvOptions options = new CsvOptions();
        // targetFieldNames replaces the CSV headers name and age, in order, as the field names of
        // the written documents.
        options.targetFieldNames = new ArrayList<>(List.of("who", "years"));
        CsvImportUnit unit = new CsvImportUnit(new ImportTarget(mongo.info.getId(), "shop", "people", InsertionMode.ABORT),
                ExportFileLocation.fromPath(file), options);
        // The returned tab is unused. Opening it checks that the tab keeps the saved renames in
        // the unit instead of replacing them with the headers.
        open(unit);
        assertEquals(List.of(new Document("who", "Ann").append("years", 42)), importPeople(unit));
    }

    private CsvImportTab open(CsvImportUnit unit) {
        EditorContext tabs = openTabFolder();
        return CsvImportTab.create(tabs, new DockItem(tabs, 0, false), "people", unit);
    }

    /** A tab folder in a shell of its own, for import tabs opened without the main window. */
    static EditorContext openTabFolder() {
        // The theme is loaded on the default display before any widget of the shell is built.
        Display display = Display.getDefault();
        ThemeManager.instance.loadTheme(display);
        // the shell stays open: closing the tab unregisters it from the main window, which there is none of
        Shell shell = new Shell(display);
        // The anonymous DockManager turns refresh, tab rebuilding and persistence into no-ops. It
        // returns the local shell as the window shell, so a tab can be docked with no main window.
        DockManager docks = new DockManager(shell, folder -> { }) {
            public void refresh() { }
            protected Shell getWindowShell() { return shell; }
            public void refreshTabs(boolean rebuildAll, boolean persist) { }
            public boolean isPersistent() { return false; }
        };
        return new EditorContext(docks, shell);
    }

    private List<Document> importPeople(CsvImportUnit unit) throws Exception {
        MongoConnectionInfo mci = mongo.info;
        CompletableFuture<Object> done = new CompletableFuture<>();
        // The OpController ignores operations, and the lookup returns mci for any connection id.
        // The finish callback completes done, which unblocks the wait below.
        new ConnectionTaskFactory(new OpController(op -> { }), id -> mci, () -> null)
                .importCsv(unit, () -> done.complete(""), new ServiceFactory());
        // The wait is bounded at 30 seconds, so an import that never finishes fails with
        // TimeoutException instead of hanging the run.
        done.get(30, TimeUnit.SECONDS);
        try (MongoConnection conn = mongo.connect()) {
            List<Document> people = conn.getDatabase("shop").getCollection("people").find().into(new ArrayList<>());
            // The expected documents carry no _id, so it is removed from each read document before
            // the comparison.
            people.forEach(d -> d.remove("_id"));
            return people;
        }
    }
}
