/*
 * Builds the export options tab of a unit inside a bare shell and checks what building or editing
 * it does to the unit. Both tests point the global default lookup of ConnectionInfoLookups at one
 * fresh MongoConnectionInfo, so any connection id resolves to that info. Both also dispose the
 * shell in finally. The first test counts calls to the change callback; the second casts the tab
 * to MongodumpExportPage and switches its format.
 */
package t3.utils.export.options;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Path;
import java.util.HashMap;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.connman.ConnectionInfoLookups;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.export.ExportFileLocation;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.export.ExportFormat;
import t3.utils.export.formats.JsonExportOptions;
import t3.utils.export.formats.MongodumpUnit;
import t3.utils.export.nodes.ServerNode;
import t3.utils.export.nodes.FindQueryExportSource;
import t3.utils.export.target.ExportTarget;

/** The export tab of a unit (Export wizard → ExportTabFactory), built on the X display that DISPLAY names. */
class ExportTabFactoryTest {

    @TempDir
    Path dir;

    /** "Current Query Result": the tab shows the query without taking it as the user's edit. */
    @Test
    void buildsTheTabOfAQueryResult() {
        assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        Display display = Display.getDefault();
        ThemeManager.instance.loadTheme(display);
        Shell shell = new Shell(display);
        try {
            MongoConnectionInfo info = MongoConnectionInfo.createDefault();
            // The lookup is global state. It is set before create so the tab can resolve the query
            // source's connection id.
            ConnectionInfoLookups.setDefaultLookup(id -> info);
            FindQueryExportSource query = new FindQueryExportSource(info.getId(), "shop", "customers",
                    "{\"age\": {\"$gt\": 50}}", "{}", "{\"name\": 1}", 1, 10);
            JsonExportOptions unit = new JsonExportOptions(query,
                    new ExportTarget(ExportFileLocation.fromPath(dir.resolve("out.json"))), ExportFormat.JSON_MONGO_SHELL, false, false);
            // The one-element array lets the lambda count calls. A count of zero after create
            // shows that filling the tab with the query does not fire the change callback.
            int[] changes = {0};
            ExportTabFactory.create(shell, unit, "out", () -> changes[0]++, () -> { }, o -> null, "json");
            assertEquals(0, changes[0]);
        } finally {
            shell.dispose();
        }
    }

    /** A whole-server mongodump unit switched from folder to archive writes the archive into the folder chosen. */
    @Test
    void putsTheArchiveInTheChosenFolder() {
        assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        Display display = Display.getDefault();
        ThemeManager.instance.loadTheme(display);
        Shell shell = new Shell(display);
        try {
            MongoConnectionInfo info = MongoConnectionInfo.createDefault();
            // The connection name becomes the archive's base name, as the expected path
            // dumps/walk.agz shows.
            info.setName("walk");
            ConnectionInfoLookups.setDefaultLookup(id -> info);
            MongodumpUnit unit = new MongodumpUnit(new ServerNode(info.getId()),
                    new ExportTarget(ExportFileLocation.fromPath(dir.resolve("dumps"))), ExportFormat.BSON_FOLDER, new HashMap<>());
            // The default path passed here differs from the dumps folder, so the assertion shows
            // the archive goes into the unit's chosen folder and not the default.
            MongodumpExportPage page = (MongodumpExportPage) ExportTabFactory.create(shell, unit, dir.resolve("default").toString(),
                    () -> { }, () -> { }, o -> null, "_");
            // Switching from BSON_FOLDER to BSON_ARCHIVE rewrites the unit's target container from
            // the folder dumps to the file walk.agz inside it.
            page.setFormat(ExportFormat.BSON_ARCHIVE);
            assertEquals(dir.resolve("dumps/walk.agz").toString(), unit.getTarget().getContainer().toString());
        } finally {
            shell.dispose();
        }
    }
}
