/*
 * Describes one masking step: a source database and collection, a target for the masked copy, an
 * optional ColumnInput mapping, and whether the unit is included in its job's runs. Every public
 * setter notifies observers. The parent job is registered as the first observer at construction,
 * so edits reach the job. The unit also observes its mapping and relays that mapping's changes.
 * toMap and fromMap persist the fields as a version 1 map.
 */
package t3.eldanex.fieldtree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.pmw.tinylog.Logger;

import t3.eldanex.actions.AppWindow;
import t3.eldanex.actions.observer.MappingSource;
import t3.eldanex.actions.observer.MaskingObservable;
import t3.utils.PathMatcher;
import t3.utils.TextUtils;
import app.utils.connman.MongoConnectionInfo;

public class MaskingUnit implements MappingSource, MaskingObservable {
	private final MaskingJob parentJob;
	private String sourceDatabase;
	private String sourceCollection;
	private String targetDatabase;
	private String targetCollection;
	private ColumnInput mapping;
	private boolean included;
	private final List observers = new ArrayList();
	
	/**
	 * Units come only from create or fromMap, both of which bind the parent job. The notification
	 * here already reaches the job, before any field is set.
	 */
	private MaskingUnit(MaskingJob parentJob) {
		this.parentJob = parentJob;
		this.included = true;
		this.addObserver(this.parentJob);
		this.notifyObservers();
	}
	
	/**
	 * The target starts in the same database with a _masked suffix, so source orders in shop
	 * targets shop.orders_masked. Each setter call notifies the job separately.
	 */
	public static MaskingUnit create(MaskingJob parentJob, String sourceDatabase, String sourceCollection) {
		MaskingUnit unit = new MaskingUnit(parentJob);
		unit.setSourceDatabase(sourceDatabase);
		unit.setSourceCollection(sourceCollection);
		unit.setTargetDatabase(sourceDatabase);
		unit.applyDefaultTarget(true);
		return unit;
	}
	
	public void setTargetDatabase(String targetDatabase) {
		this.targetDatabase = targetDatabase;
		this.notifyObservers();
	}
	
	public String getTargetDatabase() {
		return targetDatabase;
	}
	
	public String getSourceDatabase() {
		return sourceDatabase;
	}
	
	public void setSourceDatabase(String sourceDatabase) {
		this.sourceDatabase = sourceDatabase;
		this.notifyObservers();
	}
	
	public String getSourceCollection() {
		return sourceCollection;
	}
	
	public void setSourceCollection(String sourceCollection) {
		this.sourceCollection = sourceCollection;
		this.notifyObservers();
	}
	
	public String getTargetCollection() {
		return targetCollection;
	}
	
	public void setTargetCollection(String targetCollection) {
		this.targetCollection = targetCollection;
		this.notifyObservers();
	}
	
	/**
	 * A false argument leaves the target unchanged and sends no notification.
	 */
	public void applyDefaultTarget(boolean apply) {
		if (apply) {
			this.targetCollection = this.sourceCollection + "_masked";
			this.notifyObservers();
		}
	}
	
	public ColumnInput getMapping() {
		return mapping;
	}
	
	/**
	 * Moves this unit's observer registration from the old mapping to the new one, so only the
	 * current mapping reports here. A null argument throws NullPointerException at addObserver
	 * after the field has already been set.
	 */
	public void setMapping(ColumnInput mapping) {
		if (this.mapping != null) {
			this.mapping.removeObserver(this);
		}
		
		this.mapping = mapping;
		mapping.addObserver(this);
		this.notifyObservers();
	}
	
	public boolean isIncluded() {
		return included;
	}
	
	public void setIncluded(boolean included) {
		this.included = included;
		this.notifyObservers();
	}
	
	public MaskingJob getParentJob() {
		return parentJob;
	}
	
	/**
	 * Returns every issue found, not only the first. It checks for a connection missing from the
	 * connection manager, a missing mapping, source names rejected by PathMatcher with one issue
	 * per message, a source namespace length error, and empty target names. Target names are
	 * checked only for emptiness.
	 */
	public List validate() {
		List issues = new ArrayList();
		MongoConnectionInfo connInfo = AppWindow.current()
				.getController().getConnectionManager().findConnection(getParentJob().getSourceConnectionId());
		
		if (connInfo == null) {
			ValidationIssue issue = new ValidationIssue("Failed to retrieve connection",
					"The connection set for this Data Masking operation is no longer saved in the connection manager. Please select a valid MongoDB source connection.");
			issues.add(issue);
		}
		
		if (this.mapping == null) {
			ValidationIssue issue = new ValidationIssue("No root configuration found",
					"No root configuration found. Every data masking unit must have a root configuration");
			issues.add(issue);
		}
		
		List<String> srcDbNameIssues = PathMatcher.validateDatabaseName(this.sourceDatabase);
		
		for (String issue : srcDbNameIssues) {
			ValidationIssue vIssue = new ValidationIssue("Invalid MongoDB database name", issue);
			issues.add(vIssue);
		}
		
		List<String> srcCollNameIssues = PathMatcher.validateCollectionName(this.sourceCollection);
		
		for (String issue : srcCollNameIssues) {
			ValidationIssue vIssue = new ValidationIssue("Invalid MongoDB collection name", issue);
			issues.add(vIssue);
		}
		
		String verifyNsError = PathMatcher.validateNamespaceLength(this.sourceDatabase, this.sourceCollection);
		
		if (!verifyNsError.isEmpty()) {
			ValidationIssue issue = new ValidationIssue("Invalid collection name", verifyNsError);
			issues.add(issue);
		}
		
		if (TextUtils.isEmpty(this.targetDatabase)) {
			ValidationIssue issue = new ValidationIssue("No target database name specified",
					"No MongoDB database target has been specified for the data masking unit");
			issues.add(issue);
		}
		
		if (TextUtils.isEmpty(this.targetCollection)) {
			ValidationIssue issue = new ValidationIssue("No target collection name specified",
					"No MongoDB collection target has been specified for the data masking unit");
			issues.add(issue);
		}
		
		return issues;
	}
	
	/**
	 * Compares both parts; a null source collection or source database throws
	 * NullPointerException.
	 */
	public boolean isIdentityMapping() {
		return this.sourceCollection.equals(this.targetCollection) && this.sourceDatabase.equals(this.targetDatabase);
	}
	
	/**
	 * The mapping entry is written only when a mapping exists, which matches the null check in
	 * fromMap.
	 */
	public Map toMap() {
		Map map = new HashMap();
		map.put("version", 1);
		map.put("isIncludedInJob", this.included);
		map.put("sourceDatabase", this.sourceDatabase);
		map.put("sourceCollection", this.sourceCollection);
		map.put("targetDatabase", this.targetDatabase);
		map.put("targetCollection", this.targetCollection);
		
		if (this.mapping != null) {
			map.put("mongoDMMapping", this.mapping.toMap());
		}
		
		return map;
	}
	
	/**
	 * The unit is constructed, and its parent notified, before the version is checked, and any
	 * version other than 1 throws UnsupportedOperationException. Fields are assigned directly, so
	 * loading sends no further notifications. A mapping that fails to load is logged, and the unit
	 * is returned without one.
	 */
	public static MaskingUnit fromMap(MaskingJob parentJob, Map serialized) {
		int version = (Integer) serialized.get("version");
		MaskingUnit unit = new MaskingUnit(parentJob);
		
		if (version == 1) {
			Boolean included = (Boolean) serialized.get("isIncludedInJob");
			
			if (included != null) {
				unit.included = included;
			}
			
			unit.sourceDatabase = (String) serialized.get("sourceDatabase");
			unit.sourceCollection = (String) serialized.get("sourceCollection");
			unit.targetDatabase = (String) serialized.get("targetDatabase");
			unit.targetCollection = (String) serialized.get("targetCollection");
			Map mapping = (Map) serialized.get("mongoDMMapping");
			
			if (mapping != null) {
				try {
					unit.mapping = ColumnInput.fromMap(mapping);
					unit.mapping.addObserver(unit);
				} catch (Exception e) {
					Logger.error("Failed to deserialize 'mongoDMMapping': ", e);
				}
			}
			
			return unit;
		}
		
		throw new UnsupportedOperationException();
	}
	
	/**
	 * A ColumnInput other than the current mapping that reports a change is adopted as the new
	 * mapping through setMapping, which already notifies. Observers are then notified again, so
	 * such a switch reaches them twice.
	 */
	@Override
	public void onChanged(Object sender) {
		if (sender instanceof ColumnInput && sender != this.mapping) {
			this.setMapping((ColumnInput) sender);
		}
		
		this.notifyObservers();
	}
	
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
	
	/**
	 * Observers get this unit as the sender, and the job relays that as a change of its own.
	 */
	@Override
	public void notifyObservers() {
		Iterator oItr = this.observers.iterator();
		
		while (oItr.hasNext()) {
			MappingSource observer = (MappingSource) oItr.next();
			observer.onChanged(this);
		}
	}
}
