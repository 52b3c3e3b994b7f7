/*
 * Holds the settings of one SQL-to-collection import: the source connection and table path,
 * per-column field mappings, row conversion options, and the target connection, database,
 * collection and insertion mode. Setters fill it from the UI or from fromMap, and
 * getValidationIssues reports what is missing before an import is started. runImport looks up both
 * connections by id and checks licence features for the source format. It then hands a
 * TransferRunner, which pairs a SQL query source with a collection exporter, to the window's task
 * factory as a background operation. toMap and fromMap turn the settings into a versioned map and
 * back.
 */
package t3.utils.export.importunit;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import app.task.ImportUnit;
import app.task.UnitException;
import t3.eldanex.actions.AppWindow;
import app.veltavio.SchemaUtils;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.settings.DefaultExportSettings;
import t3.veltavio.settings.ExtendedFieldInfo;
import t3.utils.AppLicense;
import t3.utils.ExceptionFormatter;
import t3.utils.Feature;
import t3.utils.PathMatcher;
import app.utils.connman.ConnectionManager;
import app.utils.connman.SqlConnectionManager;
import app.utils.connman.LazyConnection;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.connman.handle.ConnectionHandles;
import t3.utils.connman.handle.ConnectionHandle;
import t3.utils.export.InsertionMode;
import t3.utils.progress.BackgroundOp;
import t3.utils.progress.TaskOption;
import t3.utils.transfer.job.TransferRunner;
import t3.utils.export.sink.CollectionDocumentExporter;
import t3.utils.source.SqlQuerySource;
import t3.utils.widgets.SwtHelper;

public class ExportContext extends ImportUnit {

    /**
     * Format version written by toMap; fromMap accepts only maps that carry exactly this value.
     */
    private static final int VERSION = 1;

    private UUID sourceConnectionId;
    private String sourceCatalog;
    private String sourceSchema;
    private String sourceTable;
    private List<FieldSpec> fieldSpecs;    // null while no source table has been selected

    /**
     * Starts with default options, so a new context can be serialized and run without these
     * options ever being set.
     */
    private DefaultExportSettings rowToDocumentOptions = new DefaultExportSettings();

    private UUID targetConnectionId;
    private String targetDatabase;
    private String targetCollection;
    /**
     * Defaults to OVERWRITE_EXISTING; toMap stores the enum name and fromMap reads it back with
     * valueOf.
     */
    private InsertionMode insertionMode = InsertionMode.OVERWRITE_EXISTING;

    public UUID getSourceConnectionId() {
        return sourceConnectionId;
    }

    public void setSourceConnectionId(UUID sourceConnectionId) {
        this.sourceConnectionId = sourceConnectionId;
    }

    public String getSourceCatalog() {
        return sourceCatalog;
    }

    public void setSourceCatalog(String sourceCatalog) {
        this.sourceCatalog = sourceCatalog;
    }

    public String getSourceSchema() {
        return sourceSchema;
    }

    public void setSourceSchema(String sourceSchema) {
        this.sourceSchema = sourceSchema;
    }

    public String getSourceTable() {
        return sourceTable;
    }

    public void setSourceTable(String sourceTable) {
        this.sourceTable = sourceTable;
    }

    /**
     * Copies each entry into a FieldSpec that reads label, field type and field name once, so
     * later changes to the caller's objects do not reach this context. Passing null clears the
     * mapping, and getValidationIssues then reports an incomplete configuration.
     */
    public void setFieldSpecs(List<? extends ExtendedFieldInfo> fieldSpecs) {
        if (fieldSpecs == null) {
            this.fieldSpecs = null;
        } else {
            this.fieldSpecs = fieldSpecs.stream()
                .map(FieldSpec::new)
                .collect(Collectors.toList());
        }
    }

    public DefaultExportSettings getRowToDocumentOptions() {
        return rowToDocumentOptions;
    }

    public void setRowToDocumentOptions(DefaultExportSettings rowToDocumentOptions) {
        this.rowToDocumentOptions = rowToDocumentOptions;
    }

    public UUID getTargetConnectionId() {
        return targetConnectionId;
    }

    public void setTargetConnectionId(UUID targetConnectionId) {
        this.targetConnectionId = targetConnectionId;
    }

    public String getTargetDatabase() {
        return targetDatabase;
    }

    public void setTargetDatabase(String targetDatabase) {
        this.targetDatabase = targetDatabase;
    }

    public String getTargetCollection() {
        return targetCollection;
    }

    public void setTargetCollection(String targetCollection) {
        this.targetCollection = targetCollection;
    }

    public InsertionMode getInsertionMode() {
        return insertionMode;
    }

    public void setInsertionMode(InsertionMode insertionMode) {
        this.insertionMode = insertionMode;
    }


    /**
     * Returns a fresh raw list of FieldSpec objects on each call, so callers cannot change the
     * stored mappings through it; null still means no table has been selected.
     */
    public List getFieldSpecs() {
        if (fieldSpecs == null) {
            return null;
        } else {
            return new ArrayList(fieldSpecs);
        }
    }

    @Override
    public String describe() {
        // Both connections are looked up by id on every call, and a missing one is shown as
        // placeholder text instead of failing, so an id the managers no longer know still yields a
        // description.
        SqlConnection sourceConnection = (SqlConnection) SqlConnectionManager.getInstance().getConnection(getSourceConnectionId());
        MongoConnectionInfo targetConnectionInfo = ConnectionManager.getInstance().findConnection(getTargetConnectionId());
        return "Import from SQL" +
            "\n\nSource:\n\t" + SchemaUtils.joinNames(SchemaUtils.joinNames(getSourceCatalog(), getSourceSchema()), getSourceTable()) + "@" +
            (sourceConnection == null ? "<Connection not found>" : sourceConnection.getName()) +
            "\n\nTarget:\n\t" + getTargetDatabase() + "." + getTargetCollection() + "@" +
            (targetConnectionInfo == null ? "<Connection not found>" : targetConnectionInfo.describe());
    }

    /**
     * Collects every problem instead of stopping at the first, so the caller can show them
     * together; an empty list means all checks passed. The namespace-length check adds at most one
     * entry, while the name checks may add several.
     */
    public List<ConfigIssue> getValidationIssues() {
        List<ConfigIssue> issues = new ArrayList<>();
        if (getSourceConnectionId() == null) {
            issues.add(new ConfigIssue("No source connection provided", "Please select a source SQL server"));
        }
        // A table path needs a table name plus at least one of catalog or schema: catalog "db1",
        // no schema and table "t" passes, while table "t" alone adds an issue.
        if ((Strings.isNullOrEmpty(sourceCatalog) && Strings.isNullOrEmpty(sourceSchema)) || Strings.isNullOrEmpty(sourceTable)) {
            issues.add(new ConfigIssue("No source table provided", "Please specify the source table"));
        }

        if (getTargetConnectionId() == null) {
            issues.add(new ConfigIssue("No target connection provided", "Please select a target MongoDB server"));
        }

        // Each message returned by the database and collection name checks becomes its own issue
        // under a shared title.
        List<String> dbIssues = PathMatcher.validateDatabaseName(targetDatabase);
        for (String issue : dbIssues) {
            issues.add(new ConfigIssue("Invalid database name", issue));
        }
        List<String> collIssues = PathMatcher.validateCollectionName(targetCollection);
        for (String issue : collIssues) {
            issues.add(new ConfigIssue("Invalid collection name", issue));
        }
        // An empty string from the length check means the combined database and collection name is
        // acceptable.
        String fullNsIssue = PathMatcher.validateNamespaceLength(targetDatabase, targetCollection);
        if (!fullNsIssue.isEmpty()) {
            issues.add(new ConfigIssue("Invalid collection name", fullNsIssue));
        }
        if (fieldSpecs == null) {
            issues.add(new ConfigIssue("Incomplete configuration", "This configuration is incomplete. Please make sure that you have selected a source table"));
        }
        return issues;
    }

    /**
     * Starts the transfer in the background and returns at once. The source id must resolve to a
     * known connection, because the looked-up connection is used directly. For a source format
     * whose licence feature is missing, it logs an error and returns before the target connection
     * is opened.
     */
    public void runImport() {
        SqlConnection sqlConnection = (SqlConnection) SqlConnectionManager.getInstance().getConnection(sourceConnectionId);
        // Each of the three format checks stops the import with only a log entry; no background
        // operation is created in that case.
        if (sqlConnection.getFormat().isOracle() && !AppLicense.hasFeature(Feature.ORACLE_DB)) {
            Logger.error("Import from Oracle Database is not available with the current license");
            return;
        }
        if (sqlConnection.getFormat().isSybase() && !AppLicense.hasFeature(Feature.SYBASE_DB)) {
            Logger.error("Import from Sybase Database is not available with the current license");
            return;
        }
        if (sqlConnection.getFormat().isDB2() && !AppLicense.hasFeature(Feature.DB2)) {
            Logger.error("Import from IBM DB2 Database is not available with the current license");
            return;
        }
        // The SQL connection is wrapped lazily, and the target handle is opened here, before the
        // operation is built; both are handed to the source and exporter below.
        LazyConnection lazyConnection = new LazyConnection(sqlConnection);
        MongoConnectionInfo targetConnectionInfo = ConnectionManager.getInstance().findConnection(targetConnectionId);
        ConnectionHandle conn = ConnectionHandles.open(targetConnectionInfo);

        // Captured now on the calling thread, so the callbacks below, which run later, refer to
        // this window.
        AppWindow appWindow = AppWindow.current();

        // Used for both completion and failure: it ignores the message and schedules a refresh of
        // the target connection on the UI thread; the null return only satisfies the Function
        // type.
        Function<String, Object> openImportedTasksView = (doneMessage) -> {
            SwtHelper.runOnUi(() -> {
                appWindow.getController().refreshConnection(targetConnectionId);
            });
            return null;
        };
        
        // Errors are formatted into a message and sent through the same callback, so the target
        // connection is refreshed whether or not the import succeeded.
        Consumer<Throwable> onError = (error) -> openImportedTasksView.apply(ExceptionFormatter.format("", error));
        // Operation title made of the joined source path, the source host address and connection
        // name, then target database.collection and the target connection's description.
        String description = String.format("Import from SQL: %s from %s (%s) → %s.%s@%s",
            SchemaUtils.joinNames(SchemaUtils.joinNames(getSourceCatalog(), getSourceSchema()), getSourceTable()),
            sqlConnection.getHost().getAddress(),
            sqlConnection.getName(),
            getTargetDatabase(),
            getTargetCollection(),
            targetConnectionInfo.describe());
        
        // Its progress is shown in the title.
        BackgroundOp backgroundOp = appWindow.getOpController().newOperation()
            .onDone(openImportedTasksView)
            .onError(onError)
            .withTitle(description)
            .options(TaskOption.PROGRESS_IN_TITLE, TaskOption.NO_DONE_MESSAGE_IN_DESCRIPTION)
            .details("Importing documents")
            .build();
                
        // Pairs a query over the chosen table, using a copy of the field mappings and the row
        // options, with an exporter that writes to the target collection in the chosen insertion
        // mode.
        TransferRunner transferRunner = new TransferRunner(
            new SqlQuerySource(lazyConnection, getSourceCatalog(), getSourceSchema(), getSourceTable(), getFieldSpecs(), getRowToDocumentOptions()),
            new CollectionDocumentExporter(conn, getTargetDatabase(), getTargetCollection(), getInsertionMode()));
        // The runner goes to the connection task factory together with the operation, which
        // carries the done and error callbacks set above.
        appWindow.getController().getConnectionTaskFactory().importDocuments(transferRunner, backgroundOp);
        appWindow.restoreOperations();
    }

    /**
     * Each of these format checks looks the source connection up again and returns false for an
     * unknown id instead of throwing.
     */
    public boolean isOracleSource() {
        SqlConnection sqlConnection = (SqlConnection) SqlConnectionManager.getInstance().getConnection(sourceConnectionId);
        return sqlConnection != null && sqlConnection.getFormat().isOracle();
    }

    public boolean isSybaseSource() {
        SqlConnection sqlConnection = (SqlConnection) SqlConnectionManager.getInstance().getConnection(sourceConnectionId);
        return sqlConnection != null && sqlConnection.getFormat().isSybase();
    }

    public boolean isDB2Source() {
        SqlConnection sqlConnection = (SqlConnection) SqlConnectionManager.getInstance().getConnection(sourceConnectionId);
        return sqlConnection != null && sqlConnection.getFormat().isDB2();
    }

    /**
     * A DB2 source needs the DB2 licence feature, as runImport checks before it starts.
     */
    public boolean isUnsupported() {
        return isDB2Source() && !AppLicense.hasFeature(Feature.DB2);
    }

    @Override
    public Map toMap() {
        // Keys here must match those read in fromMap; connection ids are stored as strings, or as
        // null when unset.
        Map map = new HashMap();
        map.put("version", VERSION);
        map.put("type", "SqlImportUnit");

        map.put("sourceSqlConnectionId", uuidToString(sourceConnectionId));
        map.put("sourceCatalog", this.sourceCatalog);
        map.put("sourceSchema", this.sourceSchema);
        map.put("sourceTableName", this.sourceTable);

        map.put("targetMongoConnectionId", uuidToString(targetConnectionId));
        map.put("targetDatabase", this.targetDatabase);
        map.put("targetCollection", this.targetCollection);
        map.put("rowToDocumentOptions", this.rowToDocumentOptions.toMap());
        map.put("documentInsertionMode", this.insertionMode.name());
        // The entry is left out when no table is selected, and fromMap then leaves the mapping
        // null, so an incomplete configuration stays incomplete after a round trip.
        if (fieldSpecs != null) {
            map.put("fieldSpecs", fieldSpecs.stream().map(FieldSpec::toMap).collect(Collectors.toList()));
        }
        return map;
    }

    /**
     * Rebuilds a context from a map in the form toMap writes. A missing version entry fails with
     * NullPointerException when unboxed, and a missing or unknown insertion mode name makes
     * valueOf throw.
     */
    public static ExportContext fromMap(Map map) {
        int dataVersion = (int) map.get("version");
        if (dataVersion == VERSION) {
            ExportContext context = new ExportContext();
            context.setSourceConnectionId(parseUuid((String) map.get("sourceSqlConnectionId")));
            context.setSourceCatalog((String) map.get("sourceCatalog"));
            context.setSourceSchema((String) map.get("sourceSchema"));
            context.setSourceTable((String) map.get("sourceTableName"));
            context.setTargetConnectionId(parseUuid((String) map.get("targetMongoConnectionId")));
            context.setTargetDatabase((String) map.get("targetDatabase"));
            context.setTargetCollection((String) map.get("targetCollection"));
            // The nested options map is rebuilt by DefaultExportSettings.fromMap, mirroring the
            // toMap call on the options in toMap.
            context.setRowToDocumentOptions(DefaultExportSettings.fromMap((Map) map.get("rowToDocumentOptions")));
            context.setInsertionMode(InsertionMode.valueOf((String) map.get("documentInsertionMode")));
            // instanceof is false for a missing or null entry, so the mapping stays null in that
            // case.
            if (map.get("fieldSpecs") instanceof List) {
                context.setFieldSpecs(((List<Map>) map.get("fieldSpecs")).stream()
                    .map(FieldSpec::fromMap).collect(Collectors.toList()));
            }
            return context;
        } else {
            // Any version other than the current one is rejected rather than read with the wrong
            // keys.
            throw new UnitException("SqlImportUnit: invalid file version: " + dataVersion);
        }
    }

    /**
     * Null-tolerant counterpart of parseUuid, so unset ids survive a round trip as null.
     */
    private static String uuidToString(UUID uuid) {
        if (uuid == null) {
            return null;
        } else {
            return uuid.toString();
        }
    }
    
    /**
     * A non-null string that is not a valid UUID makes UUID.fromString throw
     * IllegalArgumentException.
     */
    private static UUID parseUuid(String str) {
        if (str == null) {
            return null;
        }
        return UUID.fromString(str);
    }
}
