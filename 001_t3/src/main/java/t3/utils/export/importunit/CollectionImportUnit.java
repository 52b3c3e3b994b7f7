/*
 * Describes a collection-to-collection import: a CollectionReference as the source, and an
 * ImportTarget naming the destination connection, database, collection and insertion mode. toMap
 * nests the source and merges the target's entries flat into the top-level map, and fromMap reads
 * the target fields back from that top level. describe resolves the target connection through
 * ConnectionManager to build a readable summary.
 */
package t3.utils.export.importunit;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import app.task.ImportUnit;
import app.utils.connman.ConnectionManager;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.export.InsertionMode;

/**
 * Import for collection → collection
 */
public class CollectionImportUnit extends ImportUnit {
    private static final String FORMAT_VERSION = "1.0.0";
    private final ImportTarget target;
    private CollectionReference source;

    public CollectionImportUnit(ImportTarget target, CollectionReference source) {
        this.source = source;
        this.target = target;
    }

    public ImportTarget getTarget() {
        return target;
    }

    @Override
    public Map toMap() {
        Map map = new HashMap<>();
        map.put("version", "1.0.0");
        map.put("type", "CollectionImportUnit");

        map.put("source", getSource().toMap());

        // The target's entries are merged flat, not nested, which is why fromMap reads
        // connectionUUID, targetDatabase, targetCollection and insertionMode from the top level.
        map.putAll(target.toMap());

        return map;
    }

    public static CollectionImportUnit fromMap(Map map) {
        String version = (String) map.get("version");

        // A missing version throws NullPointerException. Any other version throws
        // UnsupportedOperationException, not the UnitException used by the other import units
        // shown.
        if (version.equals("1.0.0")) {
            // UUID.fromString and InsertionMode.valueOf throw on a malformed or unknown value
            // before the source is read.
            UUID connectionUUID = UUID.fromString((String) map.get("connectionUUID"));
            String targetDbName = (String) map.get("targetDatabase");
            String targetCollName = (String) map.get("targetCollection");

            InsertionMode insertionMode = InsertionMode.valueOf((String) map.get("insertionMode"));
            CollectionReference source = CollectionReference.fromMap((Map) map.get("source"));

            ImportTarget target = new ImportTarget(
                    connectionUUID,
                    targetDbName,
                    targetCollName,
                    insertionMode
            );

            return new CollectionImportUnit(target, source);
        }
        throw new UnsupportedOperationException();
    }

    @Override
    public String describe() {
        // A connection that is no longer registered is shown as "<Connection not found>" instead
        // of causing a failure.
        MongoConnectionInfo mci = ConnectionManager.getInstance().findConnection(target.getConnectionUuid());
        return "Source: " + getSource().toString() + "\n" +
                "Target: " + target.getTargetDatabase() + "." + target.getTargetCollection() + "@" +
                ((mci == null) ? "<Connection not found>" : mci.describe());
    }

    public CollectionReference getSource() {
        return source;
    }

    public void setSource(CollectionReference source) {
        this.source = source;
    }
}
