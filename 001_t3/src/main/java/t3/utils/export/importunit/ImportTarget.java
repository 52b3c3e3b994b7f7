/*
 * Mutable holder of a target connection id, database, collection and insertion mode. Its map form
 * uses different keys from those ExportContext writes for the same settings, and it carries no
 * version entry.
 */
package t3.utils.export.importunit;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import t3.utils.export.InsertionMode;

public class ImportTarget {

    private UUID connectionUuid;
    private String targetDatabase;
    private String targetCollection;
    private InsertionMode insertionMode;

    public ImportTarget(UUID connectionUuid, String targetDatabase, String targetCollection, InsertionMode insertionMode) {
        this.connectionUuid = connectionUuid;
        this.targetDatabase = targetDatabase;
        this.targetCollection = targetCollection;
        this.insertionMode = insertionMode;
    }

    public UUID getConnectionUuid() {
        return connectionUuid;
    }

    public void setConnectionUuid(UUID connectionUuid) {
        this.connectionUuid = connectionUuid;
    }

    public String getTargetDatabase() {
        return targetDatabase;
    }

    public String getTargetCollection() {
        return targetCollection;
    }

    public InsertionMode getInsertionMode() {
        return insertionMode;
    }

    public void setTargetDatabase(String targetDatabase) {
        this.targetDatabase = targetDatabase;
    }

    public void setTargetCollection(String targetCollection) {
        this.targetCollection = targetCollection;
    }

    public void setInsertionMode(InsertionMode insertionMode) {
        this.insertionMode = insertionMode;
    }

    /**
     * A null connection id or insertion mode makes this throw NullPointerException, so both must
     * be set before it is called; null database or collection names are stored as null.
     */
    protected Map toMap() {
        Map map = new HashMap();
        map.put("connectionUUID", getConnectionUuid().toString());
        map.put("targetDatabase", getTargetDatabase());
        map.put("targetCollection", getTargetCollection());
        map.put("insertionMode", getInsertionMode().name());
        return map;
    }
}
