/*
 * Describes and runs a migration from a SQL source to a MongoDB target as an ordered list of
 * import units. Units are kept, reordered and validated here, and execute turns each enabled unit
 * into a child operation under one grouped background operation, pairing a dataset export task
 * with a collection document exporter. Source and target are stored as connection ids, which
 * execution and getDescription resolve through the connection managers, while cached connection
 * objects serve describe. The job is saved as a versioned map, and copy uses a map round trip.
 */
package t3.utils.dataset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import t3.common.license.DatedLicense;
import t3.eldanex.actions.AppWindow;
import t3.veltavio.connection.SqlConnection;
import app.task.UnitException;
import t3.utils.AppLicense;
import t3.utils.ExceptionFormatter;
import t3.utils.Feature;
import t3.utils.CollectionUtil;
import app.utils.connman.ConnectionManager;
import app.utils.connman.SqlConnectionManager;
import app.utils.connman.LazyConnection;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.connman.handle.ConnectionHandles;
import t3.utils.connman.handle.ConnectionHandle;
import t3.utils.progress.BackgroundOp;
import t3.utils.progress.TaskOption;
import t3.utils.telemetry.ConnectionLogger;
import t3.utils.transfer.job.TransferRunner;
import t3.utils.export.sink.CollectionDocumentExporter;
import t3.utils.widgets.SwtHelper;

public class SqlMigrationJob {
	
	private static final int FORMAT_VERSION = 1;
	
	/**
	 * Only the two ids are saved by toMap; the connection objects below are not.
	 */
	private UUID sourceConnectionId;
	private UUID targetConnectionId;
	
	private SqlConnection sourceConnection = null;
	private MongoConnectionInfo targetConnection = null;
	
	/**
	 * Order here is the order in which units run and are listed in descriptions.
	 */
	private final List<ImportUnit> importUnits;

	private UUID id;
	
	public SqlMigrationJob() {
		importUnits = new ArrayList<>();
	}
	
	public List<ImportUnit> getImportUnits() {
		return Collections.unmodifiableList(importUnits);
	}
	
	/**
	 * Returns a new list of the units flagged as included, in job order.
	 */
	public List<ImportUnit> getEnabledImportUnits() {
		return importUnits.stream()
				.filter(ImportUnit::isIncludedInJob)
				.collect(Collectors.toList());
	}
	
	public void addImportUnit(ImportUnit unit) {
		importUnits.add(unit);
	}
	
	public void removeImportUnit(ImportUnit unit) {
		importUnits.remove(unit);
	}
	
	/**
	 * Reordering the backing list is left to CollectionUtil.moveBefore, relative to the sample
	 * unit.
	 */
	public void moveUnitsUp(List<ImportUnit> affected, ImportUnit sample) {
		CollectionUtil.moveBefore(importUnits, affected, sample);
	}
	
	public void moveUnitsDown(List<ImportUnit> affected, ImportUnit sample) {
		CollectionUtil.moveAfter(importUnits, affected, sample);
	}
	
	
	public UUID getId() {
		return id;
	}

	public void setId(UUID id) {
		this.id = id;
	}

	/**
	 * Same as setting the target connection id.
	 */
	public void setServerId(UUID serverId) {
		setTargetConnectionId(serverId);
	}

	/**
	 * The id of the target connection stored with the job, or null.
	 */
	public UUID getSavedConnection() {
		return getTargetConnectionId();
	}

	public UUID getSourceConnectionId() {
		return sourceConnectionId;
	}
	
	public UUID getTargetConnectionId() {
		return targetConnectionId;
	}
	
	public void setSourceConnectionId(UUID sourceConnectionId) {
		this.sourceConnectionId = sourceConnectionId;
	}
	
	public void setTargetConnectionId(UUID targetConnectionId) {
		this.targetConnectionId = targetConnectionId;
	}
	
	
	public SqlConnection getSourceConnection() {
		return sourceConnection;
	}
	
	public void setSourceConnection(SqlConnection sourceConnection) {
		this.sourceConnection = sourceConnection;
	}
	
	public MongoConnectionInfo getTargetConnection() {
		return targetConnection;
	}
	
	public void setTargetConnection(MongoConnectionInfo targetConnection) {
		this.targetConnection = targetConnection;
	}
	
	/**
	 * The checked units come from the argument rather than the stored list, so a subset can be
	 * validated.
	 */
	public List<ValidationIssue> validate(List<ImportUnit> importUnits) {
		var issues = new ArrayList<ValidationIssue>();

		if (getSourceConnectionId() == null) {
			issues.add(new ValidationIssue(
					"No source connection provided",
					"Please select a source SQL connection"
			));
		}

		if (getTargetConnectionId() == null) {
			issues.add(new ValidationIssue(
					"No target connection provided",
					"Please select a target MongoDB server"
			));
		}
		
		if (importUnits.isEmpty()) {
			issues.add(new ValidationIssue(
					"No import units",
					"There are no import units to be run"
			));
		}
		
		for (var importUnit : importUnits) {
			issues.addAll(importUnit.validate());
		}
		
		// Counts distinct database and collection pairs; with targets a.x, a.x and b.y the count
		// is 2 against 3 units, so a conflict is reported, while an empty list gives 0 against 0
		// and no conflict.
		var uniqueTargetCollections = importUnits.stream()
				.map(m -> new Pair<>(m.getTargetDatabase(), m.getTargetCollection()))
				.distinct()
				.count();
		
		if (uniqueTargetCollections != importUnits.size()) {
			issues.add(new ValidationIssue(
					"Conflicting target collections",
					"Each import unit must have its own target collection; you cannot specify the same target collection in two or more import units"
				));
		}
		
		return issues;
	}
	
	
	public void execute() throws Exception {
		executeUnits(getEnabledImportUnits());
	}
	
	/**
	 * Stops with a logged error and no exception if the license lacks SQL migration or lacks
	 * support for an Oracle, Sybase or DB2 source.
	 */
	public void executeUnits(List<ImportUnit> units) throws Exception {
		if(!AppLicense.hasFeature(Feature.SQL_MIGRATION)) {
			Logger.error("SQL Migration is not available with the current license");
			return;
		}

		var appWindow = AppWindow.current();
		
		var sourceSqlConnection = (SqlConnection)SqlConnectionManager.getInstance().getConnection(sourceConnectionId);

		if (sourceSqlConnection.getFormat().isOracle() && !AppLicense.hasFeature(Feature.ORACLE_DB)) {
			Logger.error("Import from Oracle Database is not available with the current license");
			return;
		} else if (sourceSqlConnection.getFormat().isSybase() && !AppLicense.hasFeature(Feature.SYBASE_DB)) {
			Logger.error("Import from Sybase Database is not available with the current license");
			return;
		} else if (sourceSqlConnection.getFormat().isDB2() && !AppLicense.hasFeature(Feature.DB2)) {
			Logger.error("Import from IBM DB2 Database is not available with the current license");
			return;
		}

		ConnectionLogger.INSTANCE.logExecutedMigrationFromSql(sourceSqlConnection.getFormat());

		var targetMongoConnection = ConnectionManager.getInstance().findConnection(targetConnectionId);
		// The target handle is opened once and shared by every unit run below.
		var targetMongoClient = ConnectionHandles.open(targetMongoConnection);

		// One lazy connection wraps the source and is shared by all units.
		var cf = new LazyConnection(sourceSqlConnection);

		// After the operation ends the target connection is refreshed on the UI thread; the
		// description argument is not used.
		Function<String, Object> done = (String description) -> {
			SwtHelper.runOnUi(() -> {
				appWindow.getController().refreshConnection(targetMongoConnection.getId());
			});
			return null;
		};

		// Errors take the same path as completion, so the target is refreshed either way.
		Consumer<Throwable> errorHandler = error -> {
			done.apply(ExceptionFormatter.format("", error));
		};
			
		var builder = appWindow.getOpController()
				.newOperation()
				.onDone(done)
				.onError(errorHandler)
				.title("SQL \u2192 MongoDB Migration")
				.options(
						TaskOption.PROGRESS_IN_TITLE,
						TaskOption.NO_DONE_MESSAGE_IN_DESCRIPTION,
						TaskOption.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN
				)
				.details("Source SQL connection: " + sourceSqlConnection.describe(true),
						"Target MongoDB connection: " + targetMongoConnection.describe(true))
				.grouped(true)
				.build();
		
		// Units are added as children of the grouped operation in list order.
		for (var importUnit : units) {
			runUnit(builder, importUnit, cf, targetMongoClient);
		}
		
		appWindow.restoreOperations();
	}
	
	private void runUnit(
			BackgroundOp builder,
			ImportUnit importUnit,
			LazyConnection cf,
			ConnectionHandle targetMongoClient
	) {
		var appWindow = AppWindow.current();
		// Passes 1000 when hasUnlimitedRows is true and -1 otherwise, as the document estimate
		// given to DatasetExportTask.
		var documentEstimate = hasUnlimitedRows() ? 1000 : -1;
		
		var importTask = createUnitTask(importUnit, cf, targetMongoClient, documentEstimate);

		var unitTask = appWindow.getOpController()
				.newOperation()
				.parent(builder)
				.title(String.format(
						"%s → %s.%s",
						importUnit.getSourceName(),
						importUnit.getTargetDatabase(),
						importUnit.getTargetCollection()
				))
				.options(TaskOption.ADD_PROGRESS_AT_END)
				.build();

		appWindow.getController().getConnectionTaskFactory().importDocuments(importTask, unitTask);
	}
	
	/**
	 * Pairs a dataset export task built from the unit's spec and row options with an exporter
	 * writing into the unit's target collection using its insertion mode.
	 */
	public TransferRunner createUnitTask(
			ImportUnit importUnit,
			LazyConnection cf,
			ConnectionHandle targetMongoClient,
			int documentEstimate
	) {
		var importTask = new DatasetExportTask(
				cf,
				importUnit.getImportConfiguration(),
				importUnit.getRowToDocumentOptions(),
				documentEstimate,
				-1
		);

		var target =  new CollectionDocumentExporter(
				targetMongoClient,
				importUnit.getTargetDatabase(),
				importUnit.getTargetCollection(),
				importUnit.getInsertionMode()
		);

		return new TransferRunner(importTask, target);
	}

	
	
	
	// ===========================================================================
	// Persisting the job as a map
	// ===========================================================================
	//
	
	public Map toMap() {
		var map = new HashMap<String, Object>();
		map.put("version", FORMAT_VERSION);

		// source sql connection
		//
		map.put("sourceSqlConnectionId", uuidToString(sourceConnectionId));
		
		// target mongo connection
		//
		map.put("targetMongoConnectionId", uuidToString(targetConnectionId));
		
		// import units
		//
		map.put(
				"units",
				importUnits.stream()
						.map(ImportUnit::toMap)
						.collect(Collectors.toList())
		);
		
		return map;
	}
	
	public static SqlMigrationJob fromMap(Map map) {
		// A missing version throws NullPointerException on unboxing; any version other than
		// FORMAT_VERSION raises UnitException.
		int version = (Integer)map.get("version");
		
		if (version == FORMAT_VERSION) {
			// source sql connection
			//
			var sourceSqlConnectionId = parseUuid((String)map.get("sourceSqlConnectionId"));
			
			// target mongo connection
			//
			var targetMongoConnectionId = parseUuid((String)map.get("targetMongoConnectionId"));
			
			// import units
			//
			var importUnits = ((List<Map>)map.get("units"))
					.stream()
					.map(ImportUnit::fromMap)
					.collect(Collectors.toList());
			
			var res = new SqlMigrationJob();
			
			res.setSourceConnectionId(sourceSqlConnectionId);
			res.setTargetConnectionId(targetMongoConnectionId);
			res.importUnits.addAll(importUnits);
			
			return res;
		} else {
			throw new UnitException("MigrationFromSqlJob: invalid file version: " + version);
		}
	}

	private static String uuidToString(UUID id) {
		if (id == null) {
			return null;
		} else {
			return id.toString();
		}
	}
	
	/**
	 * Null passes through unchanged; malformed text makes UUID.fromString throw
	 * IllegalArgumentException.
	 */
	private static UUID parseUuid(String rawText) {
		if (rawText == null) {
			return null;
		} else {
			return UUID.fromString(rawText);
		}
	}
	
	/**
	 * The round trip gives new units and specs, while the cached connection objects are shared
	 * with this job and the id is left null.
	 */
	public SqlMigrationJob copy() {
		var res = fromMap(toMap());
		res.setSourceConnection(this.getSourceConnection());
		res.setTargetConnection(this.getTargetConnection());
		return res;
	}

	/**
	 * Resolves both connections by id through the managers, where describe uses the cached
	 * objects.
	 */
	public String getDescription() {
		var sqlConnectionInfo = (SqlConnection)SqlConnectionManager.getInstance().getConnection(getSourceConnectionId());
		var mongodbConnectionInfo = ConnectionManager.getInstance().findConnection(getTargetConnectionId());
		
		return buildDescription(sqlConnectionInfo, mongodbConnectionInfo);
	}

	public String describe() {
		return buildDescription(sourceConnection, targetConnection);
	}
	
	/**
	 * A null connection is shown as not found; at most ten units are listed, so with 12 units ten
	 * lines are followed by "And more (total 12 units)".
	 */
	public String buildDescription(SqlConnection sourceConnection, MongoConnectionInfo targetConnection) {
		final int MAX_ITEMS = 10;
		
		var description = "Import from SQL"
				+ "\n\n"
				+ "Source connection (SQL):\n\t"
				+ (sourceConnection == null ? "<Connection not found>" : sourceConnection.getName())
				+ "\n\n"
				+ "Target connection (MongoDB):\n\t"
				+ (targetConnection == null ? "<Connection not found>" : targetConnection.describe())
				+ "\n\n"
				+ "Import units:"
				+ "\n";
		
		description += importUnits.stream()
				.limit(MAX_ITEMS)
				.map(unit -> String.format("%s → %s.%s", unit.getSourceName(), unit.getTargetDatabase(), unit.getTargetCollection()))
				.map(line -> "\t" + line)
				.collect(Collectors.joining("\n"));
		
		if (importUnits.size() > MAX_ITEMS) {
			description += "\nAnd more (total " + importUnits.size() + " units)";
		}
		
		return description;
	}
	
	/**
	 * False only for a dated license that is a trial and not activated; every other license
	 * returns true.
	 */
	public static boolean hasUnlimitedRows() {
		var license = AppLicense.getDefaultLicense();
		return !(license instanceof DatedLicense
				&& license.isTrial()
				&& !license.isActivated());
	}
	
}
