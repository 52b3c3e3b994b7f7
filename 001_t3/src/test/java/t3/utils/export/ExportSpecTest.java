/*
 * Checks that an ExportSpec survives a round trip through its map form, and that an ExportTask
 * restored from saved state is registered with the StateManager. The first test builds one unit of
 * each of five kinds, all sharing one source id and one file target. It rebuilds them from toMap
 * and relies on the units' equals for the comparison. The second test resets the global
 * StateManager before and after, so the captured session holds only what the restore added.
 */
package t3.utils.export;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import app.task.ExportTask;
import t3.dump.MongodumpFlag;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.export.formats.CollectionUnit;
import t3.utils.export.formats.CsvUnit;
import t3.utils.export.formats.ExportUnit;
import t3.utils.export.formats.JsonExportOptions;
import t3.utils.export.formats.MongodumpUnit;
import t3.utils.export.formats.SqlExportOptions;
import t3.utils.export.nodes.CollectionNode;
import t3.utils.export.nodes.DatabaseExportSource;
import t3.utils.export.target.CollectionRef;
import t3.utils.export.target.ExportTarget;
import t3.utils.state.State;
import t3.utils.state.StateManager;
import t3.utils.state.StateParams;

/** A saved export (scheduled export task) is restored with every unit's source, target and format options. */
class ExportSpecTest {

    @Test
    void savedExportRestoresAllUnitKinds() {
        UUID id = UUID.randomUUID();
        CollectionNode orders = new CollectionNode(id, "shop", "orders");
        ExportTarget file = new ExportTarget(ExportFileLocation.fromPath(Path.of("/tmp/out")));
        CsvOptions csv = new CsvOptions();
        // The non-default values, a dotted field path and ';', make any option lost in the round
        // trip show up as an inequality.
        csv.fields = List.of("a", "b.c");
        csv.delimiter = ';';
        t3.utils.export.formatoptions.SqlExportOptions sql = new t3.utils.export.formatoptions.SqlExportOptions();
        sql.tableName = "orders";
        sql.putColumnMapping("qty", new SqlColumnMapping("quantity", t3.veltavio.tosql.SqlType.INT32));
        // The mongodump unit takes a whole-database source rather than a collection. Its GZIP flag
        // is added after construction, so the option map must be restored as well.
        MongodumpUnit dump = new MongodumpUnit(new DatabaseExportSource(id, "shop"), file, ExportFormat.BSON_ARCHIVE, new HashMap<>());
        dump.addOption(MongodumpFlag.GZIP);
        List<ExportUnit> units = List.of(
                new JsonExportOptions(orders, file, ExportFormat.JSON_MONGOEXPORT, true, false),
                new CsvUnit(orders, file, csv),
                new SqlExportOptions(orders, file, sql),
                new CollectionUnit(orders, new ExportTarget(new CollectionRef(id, "backup", "orders")), InsertionMode.SKIP),
                dump);

        // The inner spec is only turned into a map. A second spec is built from that map, and only
        // that second spec is inspected.
        ExportSpec restored = new ExportSpec(new ExportSpec(true, "_", units).toMap());
        assertEquals(units, restored.getExportUnits());
        assertEquals(true, restored.isDisableCursorTimeout());
        assertEquals("_", restored.getInvalidCharReplacement());
    }

    /** An export task restored from the saved session is registered to be saved with it again. */
    @Test
    void restoredExportTaskIsSavedWithTheSession() {
        State saved = ExportTask.create("nightly", "/tmp/out", new ExportSpec(true, "_", List.of())).getState();
        // initializeAt(null) replaces the global StateManager. The finally block repeats it so
        // that the state captured here does not carry into other tests.
        StateManager.initializeAt(null);
        try {
            ExportTask restored = (ExportTask) saved.createAction(new StateParams());
            StateManager.getInstance().capture();

            List<State> session = StateManager.getInstance().findByType("ExportTask");
            assertEquals(1, session.size());
            // The raw Map cast reads the task's saved map under exportTaskMap. Its name must match
            // the restored task's name.
            assertEquals(restored.getName(), ((Map) session.get(0).get("exportTaskMap")).get("name"));
        } finally {
            StateManager.initializeAt(null);
        }
    }
}
