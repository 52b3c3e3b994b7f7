/*
 * Describes a CSV import: a DataSource to read, CSV parsing options, and an ImportTarget for the
 * destination. toMap writes a map tagged "CSVImportUnit" with version "1.0.0"; the source and
 * options are nested and the target entries are merged at the top level. fromMap accepts only that
 * version, rebuilds each part and rejects a null source or null options with UnitException.
 * describe joins the source, the target with its resolved connection, and the options' own
 * description.
 */
package t3.utils.export.importunit;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import app.task.ImportUnit;
import app.task.UnitException;
import app.utils.connman.ConnectionManager;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.export.DataSource;
import t3.utils.export.InsertionMode;
import t3.utils.export.formatoptions.CsvOptions;

public class CsvImportUnit extends ImportUnit {
    private static final String FORMAT_VERSION = "1.0.0";
    private final CsvOptions csvOptions;
    private final ImportTarget target;
    private DataSource source;

    public CsvImportUnit(ImportTarget target, DataSource source, CsvOptions options) {
        this.source = source;
        this.target = target;
        this.csvOptions = options;
    }

    @Override
    public Map toMap() {
        Map map = new HashMap<>();
        map.put("version", FORMAT_VERSION);
        map.put("type", "CSVImportUnit");

        map.put("source", getSource().toMap());
        map.put("csvOptions", csvOptions.toMap());

        // Merged flat, so fromMap reads connectionUUID, targetDatabase, targetCollection and
        // insertionMode from the top level of the same map.
        map.putAll(target.toMap());

        return map;
    }

    public CsvOptions getCsvOptions() {
        return csvOptions;
    }

    public ImportTarget getTarget() {
        return target;
    }

    public static CsvImportUnit fromMap(Map map) {
        String version = (String) map.get("version");
        if (version.equals("1.0.0")) {
            // The target values are parsed first, so a malformed UUID or unknown insertion mode
            // throws before the source and options are checked.
            UUID connectionUUID = UUID.fromString((String) map.get("connectionUUID"));
            String targetDbName = (String) map.get("targetDatabase");
            String targetCollName = (String) map.get("targetCollection");

            InsertionMode insertionMode = InsertionMode.valueOf((String) map.get("insertionMode"));
            DataSource source = DataSource.fromMap((Map) map.get("source"));
            CsvOptions csvOptions = CsvOptions.fromMap((Map) map.get("csvOptions"));

            // These checks run after both fromMap calls, so any exception thrown inside those
            // parsers surfaces before these messages.
            if (source == null) {
                throw new UnitException("CSVImportUnit: null source");
            }
            if (csvOptions == null) {
                throw new UnitException("CSVImportUnit: null CSV Options");
            }

            return new CsvImportUnit(
                    new ImportTarget(connectionUUID, targetDbName, targetCollName, insertionMode),
                    source,
                    csvOptions
            );
        } else {
            // A missing version fails earlier, with NullPointerException from equals, not with
            // this message.
            throw new UnitException("CSVImportUnit: invalid file version: " + version);
        }

    }

    @Override
    public String describe() {
        // An unregistered connection prints "<Connection not found>" instead of failing.
        MongoConnectionInfo mci = ConnectionManager.getInstance().findConnection(target.getConnectionUuid());
        return "Source: " + getSource().toString() + "\n" +
                "Target: " + target.getTargetDatabase() + "." + target.getTargetCollection() + "@" +
                ((mci == null) ? "<Connection not found>" : mci.describe()) +
                "\n\n" +
                "Options:" +
                csvOptions.describe();
    }

    public DataSource getSource() {
        return source;
    }

    public void setSource(DataSource source) {
        this.source = source;
    }
}
