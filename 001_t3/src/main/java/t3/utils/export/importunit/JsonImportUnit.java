/*
 * Describes a JSON import: a DataSource, a flag saying whether JSON is validated, and an
 * ImportTarget. toMap writes a map tagged "JSONImportUnit" with the source nested and the target
 * entries merged at the top level. fromMap reads them back for version "1.0.0" only and fails with
 * UnitException for any other version. describe prints the source and target names without
 * resolving the connection.
 */
package t3.utils.export.importunit;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import app.task.ImportUnit;
import app.task.UnitException;
import t3.utils.export.DataSource;
import t3.utils.export.InsertionMode;

public class JsonImportUnit extends ImportUnit {
    private static final String FORMAT_VERSION = "1.0.0";
    private boolean validateJson;
    private final ImportTarget target;
    private DataSource source;

    /**
     * The DataSource passed as metadata becomes this unit's source.
     */
    public JsonImportUnit(boolean validateJson, ImportTarget target, DataSource metadata) {
        this.source = metadata;
        this.validateJson = validateJson;
        this.target = target;
    }

    public boolean isValidateJson() {
        return validateJson;
    }

    public void setValidateJson(boolean validateJson) {
        this.validateJson = validateJson;
    }

    public ImportTarget getTarget() {
        return target;
    }

    @Override
    public Map toMap() {
        Map map = new HashMap<>();
        map.put("version", FORMAT_VERSION);
        map.put("type", "JSONImportUnit");

        map.put("source", getSource().toMap());
        map.put("validateJson", validateJson);

        // Merged flat, so fromMap reads the target's connection, database, collection and
        // insertion mode from the top level.
        map.putAll(target.toMap());

        return map;
    }

    public static JsonImportUnit fromMap(Map map) {
        String version = (String) map.get("version");
        if (version.equals("1.0.0")) {
            UUID connectionUUID = UUID.fromString((String) map.get("connectionUUID"));
            String targetDbName = (String) map.get("targetDatabase");
            String targetCollName = (String) map.get("targetCollection");

            // Unboxing cast, so a missing validateJson key throws NullPointerException.
            boolean validateJson = (boolean) map.get("validateJson");

            InsertionMode insertionMode = InsertionMode.valueOf((String) map.get("insertionMode"));
            DataSource metadata = DataSource.fromMap((Map) map.get("source"));

            // Checked only after the target fields are parsed, so malformed target values throw
            // first.
            if (metadata == null) {
                throw new UnitException("JSONImportUnit: null source");
            }

            return new JsonImportUnit(validateJson,
                    new ImportTarget(connectionUUID, targetDbName, targetCollName, insertionMode),
                    metadata
            );
        } else {
            throw new UnitException("JSONImportUnit: invalid file version: " + version);
        }
    }

    @Override
    public String describe() {
        // Unlike the CSV and collection units, no connection lookup is done here; the target shows
        // only database and collection.
        return "Source: " + getSource().toString() + "\n" +
                "Target: " + target.getTargetDatabase() + "." + target.getTargetCollection();
    }

    public DataSource getSource() {
        return source;
    }

    public void setSource(DataSource source) {
        this.source = source;
    }
}
