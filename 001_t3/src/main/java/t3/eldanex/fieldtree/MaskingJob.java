/*
 * Holds a data masking job, made of one source connection id and an ordered list of units, and
 * runs the chosen units on background threads. Units register the job as their observer, so their
 * changes arrive through onChanged and are relayed to the job's own observers, as are additions
 * and removals of units. toMap and fromMap turn the job into a versioned map and back, and copy is
 * built on that round trip. runUnits shares one connection handle per source id among its unit
 * threads and reports each unit as a child of one parent operation.
 */
package t3.eldanex.fieldtree;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import t3.eldanex.actions.AppWindow;
import t3.eldanex.actions.observer.MappingSource;
import t3.eldanex.actions.observer.MaskingObservable;
import app.task.DataMaskingUi;
import app.task.UnitException;
import t3.utils.AppPaths;
import t3.utils.FileNames;
import t3.utils.CollectionUtil;
import t3.utils.NamedThread;
import t3.utils.TextUtils;
import t3.utils.transfer.job.TransferRunner;
import t3.utils.export.sink.CollectionDocumentExporter;
import t3.utils.source.DatasetTask;
import t3.utils.source.MigrationTask;
import app.utils.connman.MongoConnection;
import app.utils.connman.ConnectionManager;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.connman.handle.ConnectionHandle;
import t3.utils.connman.handle.ConnectionHandles;
import t3.utils.codec.query.CollectionView;
import t3.utils.export.InsertionMode;
import t3.utils.progress.BackgroundOp;
import t3.utils.progress.OpController;
import t3.utils.progress.TaskOption;
import t3.utils.widgets.SwtHelper;
import t3.utils.telemetry.ConnectionLogger;

public class MaskingJob implements MappingSource, MaskingObservable {
	/**
	 * fromMap loads only maps whose version equals this value, and toMap always writes it.
	 */
	private static final int FILE_VERSION = 1;
	private UUID sourceConnectionId;
	private final List<MaskingUnit> units = new ArrayList<>();
	private DataMaskingTab rootConfig;
	private final List observers = new ArrayList();
	
	public UUID getSourceConnectionId() {
		return sourceConnectionId;
	}
	
	public void setSourceConnectionId(UUID sourceConnectionId) {
		this.sourceConnectionId = sourceConnectionId;
	}
	
	public void addUnit(MaskingUnit unit) {
		units.add(unit);
		notifyObservers();
	}
	
	public List<MaskingUnit> getUnits() {
		return Collections.unmodifiableList(units);
	}
	
	/**
	 * Follows List.addAll semantics, so an index outside 0..size throws IndexOutOfBoundsException;
	 * observers hear of it only when the list actually grew.
	 */
	public void insertUnits(List list, int index) {
		if (units.addAll(index, list)) {
			this.notifyObservers();
		}
	}
	
	/**
	 * Reorders in place through CollectionUtil; unlike the add and remove methods, neither move
	 * method notifies observers.
	 */
	public void moveUnitsUp(List selection, MaskingUnit pivot) {
		CollectionUtil.moveBefore(units, selection, pivot);
	}
	
	public void moveUnitsDown(List selection, MaskingUnit pivot) {
		CollectionUtil.moveAfter(units, selection, pivot);
	}
	
	public void removeUnit(MaskingUnit unit) {
		if (units.remove(unit)) {
			notifyObservers();
		}
	}
	
	/**
	 * removeAll drops every occurrence of each given unit, and observers are notified only if at
	 * least one unit was removed.
	 */
	public void removeUnits(List units) {
		if (this.units.removeAll(units)) {
			notifyObservers();
		}
	}
	
	/**
	 * Both filters build a new list at call time, in job order.
	 */
	public List getIncludedUnits() {
		return (List) units.stream().filter(MaskingUnit::isIncluded).collect(Collectors.toList());
	}
	
	public List getIdentityUnits() {
		return (List) units.stream().filter(MaskingUnit::isIdentityMapping).collect(Collectors.toList());
	}
	
	/**
	 * Collects every problem instead of stopping at the first. Job-level issues for a missing
	 * source connection or an empty unit list come first, followed by each unit's own issues in
	 * list order.
	 */
	public List<ValidationIssue> validate(List jobUnits) {
		List issues = new ArrayList();
		UUID cId = this.getSourceConnectionId();
		
		if (cId == null) {
			ValidationIssue issue = new ValidationIssue("No source connection provided", "Please select a MongoDB source connection");
			issues.add(issue);
		}
		
		if (jobUnits.isEmpty()) {
			ValidationIssue issue = new ValidationIssue("No data masking units", "There are no data masking units to be run");
			issues.add(issue);
		}
		
		for (MaskingUnit unit : (List<MaskingUnit>) jobUnits) {
			List unitIssues = unit.validate();
			issues.addAll(unitIssues);
		}
		
		return issues;
	}
	
	/**
	 * Starts one thread per unit and returns without waiting for them. In the shared pool keyed by
	 * source id, only the first thread to reach the synchronized block opens the handle, and later
	 * threads reuse it. The connect call and the job setup still happen once per unit.
	 */
	public void runUnits(List jobUnits) {
		ConnectionLogger.INSTANCE.logDataMaskingExecuted(jobUnits);
		OpController opController = AppWindow.current().getOpController();
		
		// When the parent operation fails, the source connection's tree is refreshed on the UI
		// thread.
		BackgroundOp backgroundOp = opController.newBuilder().onError(error -> {
			SwtHelper.runOnUi(() -> {
				AppWindow.current().getController().refreshTree(AppWindow.current().getController().findConnectionById(this.getSourceConnectionId()), null);
			});
		}).title("Data Masking").options(TaskOption.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN).details("Data Masking " + TextUtils.pluralize(jobUnits.size(), "unit")).build();
		// A HashMap shared by all the threads, keyed by the single source connection id.
		Map connectionPool = new HashMap();
		Iterator uItr = jobUnits.iterator();
		
		while (uItr.hasNext()) {
			MaskingUnit unit0 = (MaskingUnit) uItr.next();
			NamedThread thread = new NamedThread(() -> {
				UUID sourceId = this.getSourceConnectionId();
				ConnectionHandle connection;
				
				synchronized (connectionPool) {
					if (connectionPool.containsKey(sourceId)) {
						connection = (ConnectionHandle) connectionPool.get(sourceId);
					} else {
						MongoConnectionInfo connInfo = ConnectionManager.getInstance().findConnection(sourceId);
						connection = ConnectionHandles.open(connInfo);
						connectionPool.put(sourceId, connection);
					}
				}
				
				try {
					MongoConnection connection2 = connection.connect();
					// The task, exporter and nested operation are built inside
					// runSyncOnDefaultDisplay, and the transfer is then launched through runJob
					// with nestedOp tracking its progress.
					SwtHelper.runSyncOnDefaultDisplay(() -> {
						CollectionView collectionView = CollectionView.of(unit0.getSourceDatabase(),
								unit0.getSourceCollection());
						
						if (DataMaskingUi.isUnrestricted()) {
							collectionView.setLimit(DataMaskingUi.DOCUMENT_LIMIT);
						}
						
						DatasetTask sourceTask = new MigrationTask(connection2,
								collectionView, true);
						Map sinkMap = new HashMap();
						// Each unit gets one exporter that writes to the unit's target with
						// OVERWRITE_EXISTING, paired with all nodes of the unit's mapping as its
						// masking list.
						sinkMap.put(new CollectionDocumentExporter(
										connection,
										unit0.getTargetDatabase(),
										unit0.getTargetCollection(),
										InsertionMode.OVERWRITE_EXISTING),
								unit0.getMapping().collectNodes());
						// The log name uses the unit's one-based position: the first unit on
						// collection users gives DM_users_unit_1.log before toSafeFileName.
						// indexOf finds the first equal entry, so a unit listed twice gets the
						// same number.
						File logFile = Objects.requireNonNull(AppPaths.resolveInExportLogsDirectory(FileNames.toSafeFileName(
								"DM_" + unit0.getSourceCollection() + "_unit_" + (jobUnits.indexOf(unit0) + 1) + ".log"))).toFile();
						MaskingCompositeExecutor maskExecutor = new MaskingCompositeExecutor(sinkMap, logFile);
						BackgroundOp nestedOp = opController.newBuilder().parent(backgroundOp)
								.title(sourceTask.getDisplayString())
								.options(
										TaskOption.ADD_PROGRESS_AT_END,
										TaskOption.SHOW_PROGRESS_PERCENTAGE_ONLY)
								.details("Masking documents").build();
						nestedOp.setLogPath(logFile.toPath());
						TransferRunner executor = new TransferRunner(sourceTask, maskExecutor);
						AppWindow.current().getController().getConnectionTaskFactory().runJob(executor, nestedOp);
					});
				} catch (Exception e1) {
					Logger.error(e1);
					SwtHelper.runSyncOnDefaultDisplay(() -> {
						backgroundOp.logError("Failed to connect", e1);
					});
				}
			}, "DataMaskingRunner::runDataMasking");
			thread.start();
		}
		
		AppWindow.current().restoreOperations();
	}
	
	/**
	 * Copies by writing this job to a map and loading it back, so the copy's units are new objects
	 * observed by the copy. Observers of this job are not carried over, and a load failure yields
	 * null.
	 */
	public MaskingJob copy() {
		MaskingJob copy = null;
		
		try {
			copy = MaskingJob.fromMap(toMap());
		} catch (UnitException e) {
			Logger.error(e);
		}
		
		return copy;
	}
	
	private static String uuidToString(UUID uuid) {
		if (uuid == null) return "";
		return uuid.toString();
	}
	
	/**
	 * Null or empty text gives null; any other text that is not a UUID makes UUID.fromString throw
	 * IllegalArgumentException.
	 */
	private static UUID parseUuid(String text) {
		if (TextUtils.isEmpty(text) || text == null) {
			return null;
		} else {
			return UUID.fromString(text);
		}
	}
	
	public DataMaskingTab getRootConfig() {
		return rootConfig;
	}
	
	public void setRootConfig(DataMaskingTab rootConfig) {
		this.rootConfig = rootConfig;
	}
	
	public void runIncludedUnits() {
		this.runUnits(this.getIncludedUnits());
	}
	
	/**
	 * The version is read first, and a missing key fails on unboxing. Version 1 loads the source
	 * id and the dmUnits list, building each unit with this job as its parent. If a unit rejects
	 * its own version, its UnsupportedOperationException is logged and control falls through to
	 * the UnitException, whose message then names the job version.
	 */
	public static MaskingJob fromMap(Map serialized) {
		int version = (Integer) serialized.get("version");
		
		if (version == FILE_VERSION) {
			MaskingJob job = new MaskingJob();
			job.sourceConnectionId = parseUuid((String) serialized.get("sourceConnectionId"));
			
			try {
				List rawUnitsList = (List) serialized.get("dmUnits");
				List units = (List) rawUnitsList.stream().map((unit) -> {
					return MaskingUnit.fromMap(job, (Map) unit);
				}).collect(Collectors.toList());
				job.units.addAll(units);
				return job;
			} catch (UnsupportedOperationException e) {
				Logger.error(e);
			}
		}
		
		throw new UnitException("DataMaskingJob: invalid file version: " + version);
	}
	
	public Map toMap() {
		Map map = new HashMap();
		map.put("version", FILE_VERSION);
		map.put("sourceConnectionId", uuidToString(this.sourceConnectionId));
		List units = (List) this.units.stream().map(MaskingUnit::toMap).collect(Collectors.toList());
		map.put("dmUnits", units);
		return map;
	}
	
	/**
	 * Builds a plain-text summary: the connection name or a not-found marker, then at most ten
	 * db.coll → db.coll lines. With 12 units it prints ten lines followed by And more (total 12
	 * data masking units).
	 */
	public String describe() {
		MongoConnectionInfo connInfo = ConnectionManager
				.getInstance().findConnection(this.getSourceConnectionId());
		StringBuilder sb = new StringBuilder();
		sb.append("Data Masking\n\n");
		sb.append("Source connection (MongoDB):\n\t")
			.append(connInfo != null ? connInfo.getName() : "<Connection not found>");
		sb.append("\n\nConfiguration\n");
		final int limit = 10;
		sb.append(this.units.stream().limit(limit)
				.map((unit) -> {
					return String.format("%s \u2192 %s", getSourceName(unit), getTargetName(unit));
				})
				.map((s) -> {
					return "\t" + s;
				}).collect(Collectors.joining("\n")));
		
		if (this.units.size() > limit) {
			sb.append("\nAnd more (total ").append(this.units.size()).append(" data masking units)");
		}
		
		return sb.toString();
	}
	
	private static String getTargetName(MaskingUnit unit) {
		return unit.getTargetDatabase() + "." + unit.getTargetCollection();
	}
	
	private static String getSourceName(MaskingUnit unit) {
		return unit.getSourceDatabase() + "." + unit.getSourceCollection();
	}
	
	/**
	 * A non-null sender, such as a unit of this job, triggers a relay to this job's observers,
	 * which receive the job instead of the sender.
	 */
	@Override
	public void onChanged(Object sender) {
		if (sender != null) {
			this.notifyObservers();
		}
	}
	
	/**
	 * A null observer is rejected with NullPointerException from Objects.requireNonNull, and
	 * removeObserver drops only the first matching registration.
	 */
	@Override
	public void addObserver(MappingSource observer) {
		Objects.requireNonNull(observer, "Cannot add observer: observer is null");
		this.observers.add(observer);
	}
	
	@Override
	public void removeObserver(MappingSource observer) {
		Objects.requireNonNull(observer, "Cannot remove observer: observer is null");
		this.observers.remove(observer);
	}
	
	@Override
	public void notifyObservers() {
		Iterator oItr = this.observers.iterator();
		
		while (oItr.hasNext()) {
			MappingSource observer = (MappingSource) oItr.next();
			observer.onChanged(this);
		}
	}
}
