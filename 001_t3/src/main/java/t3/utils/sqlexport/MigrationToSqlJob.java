/*
 * Holds a whole MongoDB to SQL migration: source connection, target connection or directory,
 * target SQL format, and an ordered list of ExportUnit objects that refer back to this job.
 * Setters fire ExportSettingEvent notifications, and a format change is pushed into every unit's
 * root mapping binding. A run goes through validate, then confirmDestructiveOptions, then
 * runExports, which checks the license and branches to exportToDatabase or exportToFiles. There
 * each unit gets an execution copy of its mapping, a source task and a TransferRunner started
 * under one parent background operation. toMap and fromMap serialize the job together with its
 * units, and copy round-trips through them.
 */
package t3.utils.sqlexport;

import t3.utils.source.MigrationTask;

import t3.utils.codec.query.CollectionView;

import t3.utils.progress.BackgroundOp;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.common.license.DatedLicense;
import t3.common.license.License;
import t3.eldanex.actions.AppWindow;
import t3.eldanex.editors.EventDispatcher;
import app.veltavio.SqlFormat;
import t3.veltavio.connection.SqlConnection;
import app.task.UnitException;
import t3.utils.AppLicense;
import t3.utils.AppPaths;
import t3.utils.CollectionUtil;
import t3.utils.Feature;
import t3.utils.transfer.job.TransferRunner;
import app.utils.connman.ConnectionManager;
import app.utils.connman.SqlConnectionManager;
import app.utils.connman.LazyConnection;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.connman.handle.ConnectionHandle;
import t3.utils.connman.handle.ConnectionHandles;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.progress.TaskOption;
import t3.utils.sqlexport.format.SqlFormatBinding;
import t3.utils.sqlexport.mongomappings.DropMode;
import t3.utils.sqlexport.mongomappings.RelationMapping;
import t3.utils.telemetry.ConnectionLogger;

/**
 * Configuration of a MongoDB to SQL migration job. The configuration has 2 modes - export to a database server and
 * export to files. In file mode a new file is created for each export unit.
 */
public class MigrationToSqlJob extends EventDispatcher
{
	// Constants
	private static final int VERSION = 1;

	// Member Variables
	/** The ID of the source connection */
	private UUID sourceConnectionId;

	/** True if the export is done to database */
	private boolean exportToServer;

	/**
	 * ID of the SQL connection used when exportToServer is true; it is resolved through
	 * SqlConnectionManager at run time.
	 */
	private UUID targetConnectionId;

	/** If exportToServer is false, this is the target directory where the exported files will be created */
	private String targetDirectoryPath;

	/**
	 * Output SQL dialect; must stay non-null, since toMap, runExports and the license checks call
	 * methods on it.
	 */
	private SqlFormat targetSqlFormat;

	/** Source connection used when describing the server configuration. */
	private MongoConnectionInfo sourceConnection = null;

	/** Target connection used when describing the server configuration. */
	private SqlConnection targetConnection = null;

	/** If true, do not ask about dropping tables any more, user acknowledged this already. */
	private boolean acceptedDropTableWarning = false;

	/** List of all export units to be run or their settings done. */
	private final List<ExportUnit> exportUnits = new ArrayList<>();

	// Ctors and Init

	public MigrationToSqlJob()
	{
		// MySQL is the default target format until a setter or fromMap replaces it.
		this.targetSqlFormat = SqlFormat.MYSQL;
	}

	/**
	 * List of all export units to be run. Modifications to the list, if any, are not allowed.
	 */
	public List<ExportUnit> getExportUnits()
	{
		// The read-only view reflects later changes made through this class's methods.
		return Collections.unmodifiableList(exportUnits);
	}

	/**
	 * List of all export units to be run. Only those which are enabled, i.e. to be exported in this job run.
	 */
	public List<ExportUnit> getEnabledExportUnits()
	{
		// Builds a new list of the units whose includedInJob is true, keeping job order.
		return exportUnits.stream().filter(ExportUnit::isIncludedInJob).collect(Collectors.toList());
	}

	public void addExportUnit(ExportUnit unit)
	{
		// Unlike removeExportUnit and the move methods, the add and insert methods fire no event.
		exportUnits.add(unit);
	}

	public void insertExportUnit(ExportUnit unit, int index)
	{
		// The index must lie between 0 and the list size, or List.add throws
		// IndexOutOfBoundsException.
		exportUnits.add(index, unit);
	}

	public void addExportUnits(List<ExportUnit> units, int index)
	{
		exportUnits.addAll(index, units);
	}

	public void removeExportUnit(ExportUnit unit)
	{
		// Removes the first equal unit; if none matches, the list is unchanged but the event still
		// fires.
		exportUnits.remove(unit);
		fireEvent(ExportSettingEvent.ExportUnits);
	}

	public void moveExportUnits(List<ExportUnit> units, final ExportUnit destUnit)
	{
		// Reordering is delegated to CollectionUtil, then listeners are notified once for the
		// whole move.
		CollectionUtil.moveBefore(exportUnits, units, destUnit);
		fireEvent(ExportSettingEvent.ExportUnits);
	}

	public void shiftExportUnits(List<ExportUnit> units, ExportUnit destUnit)
	{
		CollectionUtil.moveAfter(exportUnits, units, destUnit);
		fireEvent(ExportSettingEvent.ExportUnits);
	}

	public UUID getSourceConnectionId()
	{
		return sourceConnectionId;
	}

	public void setSourceConnectionId(UUID sourceConnectionId)
	{
		this.sourceConnectionId = sourceConnectionId;
		fireEvent(ExportSettingEvent.SourceConnectionId);
	}

	public boolean isExportToServer()
	{
		return exportToServer;
	}

	public void setExportToServer(boolean exportToDatabase)
	{
		this.exportToServer = exportToDatabase;
		fireEvent(ExportSettingEvent.ExportToServer);
	}

	public UUID getTargetConnectionId()
	{
		return targetConnectionId;
	}

	public void setTargetConnectionId(UUID targetConnectionId)
	{
		this.targetConnectionId = targetConnectionId;
		fireEvent(ExportSettingEvent.TargetConnectionId);
	}

	public String getTargetDirectoryPath()
	{
		return targetDirectoryPath;
	}

	public void setTargetDirectoryPath(String targetDirectoryPath)
	{
		this.targetDirectoryPath = targetDirectoryPath;
		fireEvent(ExportSettingEvent.TargetDirectoryPath);
	}

	public SqlFormat getTargetSqlFormat()
	{
		return targetSqlFormat;
	}

	public void setTargetSqlFormat(SqlFormat targetSqlFormat)
	{
		this.targetSqlFormat = targetSqlFormat;
		// the units' mappings write the job's format, as when they are loaded
		for (ExportUnit unit : exportUnits)
		{
			// Units without a mapping are skipped; each mapped root gets its own new binding
			// object.
			if (unit.getSchemaMapping() != null)
				unit.getSchemaMapping().getRoot().getBindings().setSqlFormatBinding(new SqlFormatBinding(targetSqlFormat));
		}
		fireEvent(ExportSettingEvent.TargetSqlFormat);
	}

	public MongoConnectionInfo getSourceConnection()
	{
		return sourceConnection;
	}

	public void setSourceConnection(MongoConnectionInfo sourceConnection)
	{
		// Neither connection object is written by toMap, and these setters fire no event;
		// describeServerConfig reads them.
		this.sourceConnection = sourceConnection;
	}

	public SqlConnection getTargetConnection()
	{
		return targetConnection;
	}

	public void setTargetConnection(SqlConnection targetConnection)
	{
		this.targetConnection = targetConnection;
	}

	public boolean isAcceptedDropTableWarning()
	{
		return acceptedDropTableWarning;
	}

	public void setAcceptedDropTableWarning(boolean val)
	{
		// confirmDestructiveOptions sets this once the user agrees, and toMap saves it so a loaded
		// job does not ask again.
		this.acceptedDropTableWarning = val;
	}
	// Tasks

	/**
	 * Validate the migration job for any errors that would definitely cause the migration to fail or otherwise, would
	 * most likely cause it to fail.
	 * <p>
	 * Also validate units given as a parameter.
	 *
	 * @return Validation messages, one for each detected error.
	 */
	public List<ValidationMessage> validate(List<ExportUnit> units)
	{
		// The units are passed in rather than taken from the job, so callers choose which units to
		// check; job-level messages come first, then each unit's in list order.
		List<ValidationMessage> result = new ArrayList<>();

		// Source
		if (getSourceConnectionId() == null)
			result.add(new ValidationMessage("No source connection provided", "Please select a MongoDB source connection"));

		// Target
		if (exportToServer && getTargetConnectionId() == null)
			result.add(new ValidationMessage("No target connection provided", "Please select a SQL target connection"));

		// In file mode a null, empty or whitespace directory is an error; the target connection is
		// required only in server mode.
		if (!exportToServer && StringUtils.isBlank(getTargetDirectoryPath()))
			result.add(new ValidationMessage("No target directory path provided", "Please select a target directory path"));

		// Validate tasks
		if (units.isEmpty())
		{
			// An empty unit list yields this one message in place of any unit checks.
			result.add(new ValidationMessage("No export units", "There are no export units to be run"));
		}
		else
		{
			for (ExportUnit task : units)
			{
				result.addAll(task.validate());
			}
		}

		return result;
	}

	/**
	 * Perform any last moment consistency checks, e.g. show a warning to the user. The part of the checks which can
	 * definitely guarantee that it will fail are done in validation already. In here, only "acceptable" failures are
	 * allowed.
	 *
	 * @return true if the migration should proceed, otherwise false.
	 */
	public boolean confirmDestructiveOptions(Shell shell)
	{
		// Once accepted, the dialog is skipped on every later call for this job.
		if (!isAcceptedDropTableWarning())
		{
			// Check if tasks have data drop enabled
			boolean hasDataDropTasks = false;
			// Every unit, enabled or not, must have a schema mapping here; the loop stops at the
			// first unit whose drop mode is not NO_DROP.
			for (ExportUnit task : getExportUnits())
			{
				DropMode drop = task.getSchemaMapping().getDropMode();
				if (!drop.equals(DropMode.NO_DROP))
				{
					hasDataDropTasks = true;
					break;
				}
			}

			if (hasDataDropTasks)
			{
				// Button index 0 is Yes; any other returned value counts as a refusal and stops
				// the migration.
				int answer = MessageDialogs.open(shell, "Caution!", "One of the export units has either the '"
					+ DropMode.DROP.getDescription()
					+ "' or '"
					+ DropMode.DROP_CASCADE.getDescription()
					+ "' option enabled. These options can be destructive!\n\n"
					+ DropMode.DROP.getDescription()
					+ ": If the result of the export will create a table \"X\", then before starting it will try to drop any table named \"X\" that already exists in the target database.\n\n"
					+ DropMode.DROP_CASCADE.getDescription()
					+ ": If the result of the export will create a table \"X\", then before starting it will try to drop any table named \"X\" that already exists in the target database. Additionally, any other table that references table \"X\" will lose this reference and data may be left in inconsistent state.\n\n"
					+ "Double check which tables are being dropped to ensure that no information of value will be lost. Are you sure you want to continue?",
					4, "migration_to_sql_drop_tables", new String[] { "Yes", "No" }, 0, 1);
				if (answer == 0)
				{
					setAcceptedDropTableWarning(true);
					return true;
				}
				else
				{
					return false;
				}
			}
		}

		// Reached when the warning was already accepted or no unit drops tables.
		return true;
	}

	// Run data export

	/**
	 * Run export of all selected export units (see {@link ExportUnit#isIncludedInJob()}).
	 */
	public void runSelected()
	{
		// Passes no progress listener and discards the returned map.
		runExports(getEnabledExportUnits(), null);
	}

	/** Run export of a single unit. */
	public void runUnit(ExportUnit unit, ExportProgressListener progress)
	{
		// The single unit runs even if it is excluded from the job, and the returned map is
		// discarded.
		runExports(Collections.singletonList(unit), progress);
	}

	/** Run export of the given exportUnits */
	public Map<ExportUnit, ExportExecution> runExports(List<ExportUnit> units, ExportProgressListener progress)
	{
		// License checks come first; when they fail, an empty map is returned and no export
		// starts.
		if (!AppLicense.hasFeature(Feature.SQL_MIGRATION))
		{
			Logger.error("Migration To SQL is not available with the current license");
			return Collections.emptyMap();
		}

		if (!isFormatAvailable(targetSqlFormat))
		{
			Logger.error(
				"The export target '" + targetSqlFormat.getDisplayName() + "' is not available with the current license");
			return Collections.emptyMap();
		}

		// The job mode picks the branch; each branch returns null when a connection ID does not
		// resolve, but an empty map on its license or directory failures.
		AppWindow window = AppWindow.current();
		if (exportToServer)
		{
			return exportToDatabase(window, units, progress);
		}
		else
		{
			return exportToFiles(window, units, progress);
		}
	}

	private Map<ExportUnit, ExportExecution> exportToDatabase(AppWindow window, Collection<ExportUnit> units,
		ExportProgressListener progress)
	{
		// Validate source connection
		MongoConnectionInfo source = ConnectionManager.getInstance().findConnection(sourceConnectionId);
		// An unresolved source connection ID makes this method return null.
		if (source == null)
		{
			Logger.error("Could not resolve source connection for export: " + sourceConnectionId);
			return null;
		}
		// One source handle is shared by all units in this run.
		ConnectionHandle connectionBind = ConnectionHandles.open(source);

		// Validate target connection
		SqlConnection target = (SqlConnection) SqlConnectionManager.getInstance().findConnection(targetConnectionId);
		if (target == null)
		{
			Logger.error("Could not resolve target connection for export: " + targetConnectionId);
			return null;
		}
		// These checks use the connection's own format, which can differ from targetSqlFormat
		// already checked by isFormatAvailable.
		if (target.getFormat().isOracle() && !AppLicense.hasFeature(Feature.ORACLE_DB))
		{
			Logger.error("Export to Oracle Database is not available with the current license");
			return Collections.emptyMap();
		}
		if (target.getFormat().isSybase() && !AppLicense.hasFeature(Feature.SYBASE_DB))
		{
			Logger.error("Export to Sybase Database is not available with the current license");
			return Collections.emptyMap();
		}
		if (target.getFormat().isDB2() && !AppLicense.hasFeature(Feature.DB2))
		{
			Logger.error("Export to IBM DB2 Database is not available with the current license");
			return Collections.emptyMap();
		}

		// Telemetry records the job's targetSqlFormat, not the connection's format.
		ConnectionLogger.INSTANCE.logExecutedMigrationToSql(targetSqlFormat);

		// One LazyConnection wraps the target for all units in this run.
		LazyConnection targetConnection = new LazyConnection(target);
		// Every unit operation below is created as a child of this parent.
		BackgroundOp parentHandle = createParentOperation(window, "MongoDB source connection: " + source.describe(true),
			"SQL target connection: " + target.describe(true));

		Map<ExportUnit, ExportExecution> result = new HashMap<>();

		// Used log file names
		Set<String> logFileNames = new HashSet<>();
		// Log files are named after each mapping's table and made unique within this run, e.g. two
		// units mapped to table orders get orders.log and orders_1.log.
		for (ExportUnit unit : units)
		{
			String logFileName = unit.getSchemaMapping().getTable().getName();
			logFileName = uniqueName(logFileName, logFileNames);
			logFileName += ".log";

			// The map ties each unit to its ExportExecution, whose ProgressSupplier can be polled
			// for snapshots.
			ExportExecution export = startDatabaseExport(window, parentHandle, unit, connectionBind, targetConnection,
				progress, logFileName);

			result.put(unit, export);
		}

		window.restoreOperations();

		return result;
	}

	/** Given a file name, append a unique suffix if needed */
	private String uniqueName(String logFileName, Set<String> logFileNames)
	{
		// Tries the plain name, then base_1, base_2 and so on until one is unused, and records the
		// choice; e.g. with orders and orders_1 taken, orders gives orders_2.
		String base = logFileName;
		int i = 1;
		while (logFileNames.contains(logFileName))
		{
			logFileName = base + "_" + i;
			i++;
		}

		logFileNames.add(logFileName);
		return logFileName;
	}

	private Map<ExportUnit, ExportExecution> exportToFiles(AppWindow window, Collection<ExportUnit> units,
		ExportProgressListener progress)
	{
		// Validate source connection
		MongoConnectionInfo source = ConnectionManager.getInstance().findConnection(sourceConnectionId);
		if (source == null)
		{
			Logger.error("Could not resolve source connection for export: " + sourceConnectionId);
			return null;
		}
		ConnectionHandle connectionBind = ConnectionHandles.open(source);

		// Validate target directory
		if (StringUtils.isEmpty(targetDirectoryPath))
		{
			// Only null or empty is rejected here; a whitespace-only path passes, though validate
			// flags it as blank.
			Logger.error("The target directory path is empty.");
			return Collections.emptyMap();
		}

		ConnectionLogger.INSTANCE.logExecutedMigrationToSql(targetSqlFormat);

		BackgroundOp parentHandle = createParentOperation(window, "MongoDB source connection: " + source.describe(true),
			"SQL target directory: " + targetDirectoryPath);

		Map<ExportUnit, ExportExecution> result = new HashMap<>();
		// File mode needs no unique log names, because each log is the unit's target file path
		// plus .log.
		for (ExportUnit unit : units)
		{
			ExportExecution export = startFileExport(window, parentHandle, unit, connectionBind, targetDirectoryPath,
				progress);

			result.put(unit, export);
		}

		window.restoreOperations();

		return result;
	}

	private ExportExecution startDatabaseExport(AppWindow window, BackgroundOp parentHandle, ExportUnit unit,
		ConnectionHandle connectionBind, LazyConnection targetConnection, ExportProgressListener progress,
		String logFileName)
	{
		// Open source collection
		MigrationTask mongoSource = openSource(connectionBind, unit.getSourceDatabase(), unit.getSourceCollection());

		// Prepare mapping
		RelationMapping mapping = createExecutionMapping(unit.getSchemaMapping());

		// The log goes to the application's export log directory; requireNonNull throws if that
		// location resolves to null.
		File logFile = Objects.requireNonNull(AppPaths.resolveInExportLogsDirectory(logFileName)).toFile();
		String databaseName = unit.getTargetDatabase();
		// The database target receives the execution mapping built from the unit's mapping, not
		// the unit's mapping itself.
		ExportTarget db = new DatabaseExportTarget(targetConnection, databaseName, mapping, logFile);

		// Prepare task
		TransferRunner task = new TransferRunner(mongoSource, db);

		// Run task
		BackgroundOp handle = window.getOpController().newBuilder().withParent(parentHandle)
			.withMessageHandler(progressFunction(unit, progress)).withProgressHandler(progressConsumer(unit, progress))
			.withTitle(String.format("%s \u2192 %s", getSourceName(unit), getTargetDatabaseName(unit)))
			.withOptions(TaskOption.ADD_PROGRESS_AT_END).build();
		// The background op points at the same log file the target was given.
		handle.setLogPath(logFile.toPath());
		window.getController().getConnectionTaskFactory().exportDocuments(task, handle);

		// The ProgressSupplier combines the source task, the target's progress and this handle's
		// elapsed time.
		return new ExportExecution(db, new ProgressSupplier(mongoSource, db, handle));
	}

	private ExportExecution startFileExport(AppWindow window, BackgroundOp parentHandle, ExportUnit unit,
		ConnectionHandle connectionBind, String logPath, ExportProgressListener progress)
	{
		// Open source collection
		MigrationTask task1 = openSource(connectionBind, unit.getSourceDatabase(), unit.getSourceCollection());

		// Prepare mapping
		RelationMapping mapping = createExecutionMapping(unit.getSchemaMapping());

		// Both the SQL file and its log are placed under the directory passed as logPath, e.g. out
		// with shop_orders.sql gives out/shop_orders.sql and out/shop_orders.sql.log.
		File targetFile = new File(logPath, unit.getTargetFilePath());
		File logFile = new File(logPath, unit.getTargetFilePath() + ".log");
		ExportTarget db = new FileExportTarget(targetFile.getAbsolutePath(), mapping, logFile);

		// Prepare task
		TransferRunner task = new TransferRunner(task1, db);

		// Run task
		BackgroundOp handle = window.getOpController().newBuilder().withParent(parentHandle)
			.withMessageHandler(progressFunction(unit, progress)).withProgressHandler(progressConsumer(unit, progress))
			.withTitle(String.format("%s \u2192 %s", getSourceName(unit), getTargetFileName(unit)))
			.withOptions(TaskOption.ADD_PROGRESS_AT_END).build();
		// File mode also sets a report path pointing at the generated SQL file, which database
		// mode does not.
		handle.setReportPath(targetFile.toPath());
		handle.setLogPath(logFile.toPath());
		window.getController().getConnectionTaskFactory().exportDocuments(task, handle);

		return new ExportExecution(db, new ProgressSupplier(task1, db, handle));
	}

	private static Consumer progressConsumer(final ExportUnit unit, final ExportProgressListener progress)
	{
		// The listener is optional; with a null listener both callbacks do nothing.
		return (value) ->
		{
			if (progress != null)
			{
				progress.onProgress(unit, value);
			}
		};
	}

	private static Function progressFunction(final ExportUnit unit, final ExportProgressListener progress)
	{
		// Same callback in Function form; it returns null because a Function must return a value.
		return (value) ->
		{
			if (progress != null)
			{
				progress.onProgress(unit, value);
			}
			return null;
		};
	}

	public static String getSourceName(ExportUnit unit)
	{
		// Joins the names with a dot, e.g. shop and orders give shop.orders.
		return unit.getSourceDatabase() + "." + unit.getSourceCollection();
	}

	public static String getTargetDatabaseName(ExportUnit unit)
	{
		return unit.getTargetDatabase();
	}

	public static String getTargetFileName(ExportUnit unit)
	{
		return unit.getTargetFilePath();
	}

	/** Prepare a migration task reading the given Mongo collection, limited to 1000 under a restricted license. */
	private MigrationTask openSource(ConnectionHandle connectionBind, String database, String collection)
	{
		CollectionView task = CollectionView.of(null, database, collection);
		// The 1000-document limit applies whenever isLicenseRestricted returns true.
		if (isLicenseRestricted())
		{
			task.setLimit(1000);
		}
		return new MigrationTask(connectionBind, task, true);
	}

	/** Create a main operation progress handle */
	private BackgroundOp createParentOperation(AppWindow window, String title1, String title2)
	{
		// One parent groups the per-unit operations, with options asking for progress counted by
		// finished children.
		return window.getOpController().newBuilder()
			.withTitle("MongoDB \u2192 SQL Migration")
			.withOptions(TaskOption.PROGRESS_IN_TITLE,
				TaskOption.NO_DONE_MESSAGE_IN_DESCRIPTION,
				TaskOption.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
			.details(title1, title2)
			.withGrouping(true)
			.build();
	}

	/**
	 * Create a relation mapping for execution of export. This is a copy of the original mapping.
	 */
	public static RelationMapping createExecutionMapping(RelationMapping original)
	{
		// The copy's root gets its own copy of the original root's format binding before prepare
		// runs; a null binding on the original root makes formatBind.copy throw.
		RelationMapping mapping = original.copy();
		SqlFormatBinding formatBind = original.getRoot().getBindings().getSqlFormatBinding();
		mapping.getRoot().getBindings().setSqlFormatBinding(formatBind.copy());
		mapping.prepare();

		return mapping;
	}

	// Serialization

	public Map toMap()
	{
		Map result = new HashMap<>();
		result.put("version", MigrationToSqlJob.VERSION);
		// UUIDs are stored as strings and null stays null, so unset connections survive a round
		// trip.
		result.put("sourceConnectionId", uuidToString(sourceConnectionId));
		result.put("targetConnectionId", uuidToString(targetConnectionId));
		result.put("targetDirectoryPath", targetDirectoryPath);
		// The format is saved by enum constant name, which fromMap reads back with valueOf.
		result.put("targetSqlFormat", targetSqlFormat.name());
		result.put("exportToServer", exportToServer);
		// Each unit becomes a nested map, in list order.
		result.put("exportUnits",
			exportUnits.stream().map(ExportUnit::toMap).collect(Collectors.toList()));
		result.put("acceptedDropTableWarning", acceptedDropTableWarning);
		return result;
	}

	public static MigrationToSqlJob fromMap(Map map)
	{
		// The version must be present and equal 1; any other value throws UnitException.
		int version = (Integer) map.get("version");
		if (version == 1)
		{
			MigrationToSqlJob result = new MigrationToSqlJob();
			result.sourceConnectionId = parseUuid((String) map.get("sourceConnectionId"));
			result.targetConnectionId = parseUuid((String) map.get("targetConnectionId"));
			result.targetDirectoryPath = (String) map.get("targetDirectoryPath");
			result.targetSqlFormat = SqlFormat.valueOf((String) map.get("targetSqlFormat"));
			// exportToServer must be present, while acceptedDropTableWarning is optional and
			// otherwise stays false.
			result.exportToServer = (boolean) map.get("exportToServer");
			if (map.containsKey("acceptedDropTableWarning"))
			{
				result.acceptedDropTableWarning = (Boolean) map.get("acceptedDropTableWarning");
			}

			// The format is loaded before the units are rebuilt, because ExportUnit.fromMap binds
			// each root mapping to result's target format.
			List<ExportUnit> units = (List<ExportUnit>) ((List) map.get("exportUnits")).stream()
				.map(x -> ExportUnit.fromMap(result, (Map) x))
				.collect(Collectors.toList());
			// Units are added directly, so no ExportSettingEvent fires while loading.
			result.exportUnits.addAll(units);
			return result;
		}
		else
		{
			throw new UnitException("MigrationToSqlJob: invalid file version: " + version);
		}
	}

	private static String uuidToString(UUID uuid)
	{
		if (uuid == null)
			return null;

		return uuid.toString();
	}

	private static UUID parseUuid(String text)
	{
		if (text == null)
			return null;

		return UUID.fromString(text);
	}

	/** Return a deep copy of this job. */
	public MigrationToSqlJob copy()
	{
		// The copy is rebuilt from toMap, which omits the connection objects read by
		// describeServerConfig, so the copy has them null.
		return MigrationToSqlJob.fromMap(toMap());
	}

	public String describeConnections()
	{
		// Resolves the live connections by ID; an unknown ID shows as not found in the
		// description.
		return buildDescription(ConnectionManager.getInstance().findConnection(getSourceConnectionId()),
			(SqlConnection) SqlConnectionManager.getInstance().findConnection(getTargetConnectionId()), false);
	}

	/**
	 * Return a description of target and source connection configuration which should be safe to send to server.
	 */
	public String describeServerConfig()
	{
		// Uses the connection objects set through the setters rather than looking them up by ID.
		return buildDescription(sourceConnection, targetConnection, true);
	}

	public String buildDescription(MongoConnectionInfo source, SqlConnection target, boolean hideSensitive)
	{
		// Missing connections print <Connection not found>; in file mode hideSensitive replaces
		// the directory with the fixed text Server directory.
		String details = "Export to SQL\n\n"
			+ "Source connection (MongoDB):\n\t"
			+ ((source == null)
				? "<Connection not found>"
				: source.getName())
			+ "\n\n";

		if (exportToServer)
		{
			details += "Target connection (SQL):\n\t"
				+ ((target == null)
					? "<Connection not found>"
					: target.getName());
		}
		else
		{
			details += "Target directory:\n\t"
				+ (hideSensitive
					? "Server directory"
					: StringUtils.trimToEmpty(targetDirectoryPath));
		}
		details += "\n\n"
			+ "Configuration:\n";

		// Lists at most the first 10 units, then a count line; e.g. 12 units give 10 lines plus
		// And more (total 12 exportUnits).
		int writeTasksCount = 10;
		details += exportUnits.stream()
			.limit(writeTasksCount)
			.map(u -> String.format("%s \u2192 %s", getSourceName(u),
				exportToServer ? getTargetDatabaseName(u) : getTargetFileName(u)))
			.map(text -> "\t" + text)
			.collect(Collectors.joining("\n"));
		if (exportUnits.size() > writeTasksCount)
			details += "\n" + "And more (total " + exportUnits.size() + " exportUnits)";

		return details;
	}

	// Licensing

	/** Return true if the given format is allowed with the current license. */
	public static boolean isFormatAvailable(SqlFormat format)
	{
		// Formats other than Oracle, Sybase and DB2 need no feature and are allowed.
		if (format.isOracle() && !AppLicense.hasFeature(Feature.ORACLE_DB))
		{
			return false;
		}
		if (format.isSybase() && !AppLicense.hasFeature(Feature.SYBASE_DB))
		{
			return false;
		}
		if (format.isDB2() && !AppLicense.hasFeature(Feature.DB2))
		{
			return false;
		}
		return true;
	}

	public static boolean isLicenseRestricted()
	{
		License activeLicense = AppLicense.getDefaultLicense();
		// A trial counts as current while its expiry date is today or later.
		boolean isTrialLicense = activeLicense instanceof DatedLicense
			&& activeLicense.isTrial()
			&& !((DatedLicense) activeLicense).getExpiryDate().isBefore(java.time.LocalDate.now());

		return !isTrialLicense;
	}
}
