/*
 * Configures one import: a dataset spec that shapes source rows into documents, row-to-document
 * options, the target database and collection, how documents are inserted and whether the unit
 * takes part in the job. It saves to and loads from a versioned map, checks the target names and
 * gives the source name shown to users.
 */
package t3.utils.dataset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import t3.utils.PathMatcher;
import t3.utils.export.InsertionMode;
import t3.veltavio.settings.DefaultExportSettings;

public class ImportUnit {
	
	private static final int FORMAT_VERSION = 1;
	
	/**
	 * Stays null until set; toMap and getSourceName call into it, so it must be set before either
	 * is used.
	 */
	private DatasetSpec importConfiguration = null;
	private DefaultExportSettings rowToDocumentOptions = new DefaultExportSettings();
	
	private String targetDatabase;
	private String targetCollection;
	private InsertionMode insertionMode;
	
	private boolean includedInJob;
	
	/**
	 * New units are part of the job, overwrite existing documents and have sub-documents turned
	 * off in their row options.
	 */
	public ImportUnit() {
		includedInJob = true;
		
		rowToDocumentOptions.setAllowSubDocuments(false);
		insertionMode = InsertionMode.OVERWRITE_EXISTING;
	}
	
	public DatasetSpec getImportConfiguration() {
		return importConfiguration;
	}

	public void setImportConfiguration(DatasetSpec importConfiguration) {
		this.importConfiguration = importConfiguration;
	}

	public DefaultExportSettings getRowToDocumentOptions() {
		return rowToDocumentOptions;
	}

	public void setRowToDocumentOptions(DefaultExportSettings rowToDocumentOptions) {
		this.rowToDocumentOptions = rowToDocumentOptions;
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

	public boolean isIncludedInJob() {
		return includedInJob;
	}
	
	/**
	 * Units left out of the job are drawn dimmed in the units table.
	 */
	public boolean isHighlighted() {
		return isExcludedFromJob();
	}

	public boolean isExcludedFromJob() {
		return !isIncludedInJob();
	}

	public void setIncludedInJob(boolean includedInJob) {
		this.includedInJob = includedInJob;
	}

	/**
	 * Stores the insertion mode by enum name, which fromMap turns back through valueOf.
	 */
	public Map toMap() {
		var res = new HashMap<String, Object>();
		
		res.put("version", FORMAT_VERSION);
		
		res.put("importConfiguration", importConfiguration.toMap());
		res.put("rowToDocumentOptions", rowToDocumentOptions.toMap());
		res.put("targetDatabase", targetDatabase);
		res.put("targetCollection", targetCollection);
		res.put("documentInsertionMode", insertionMode.name());
		res.put("includedInJob", includedInJob);
		
		return res;
	}
	
	/**
	 * The version is checked after a default unit is built; a missing version, or a missing
	 * includedInJob flag, throws NullPointerException on unboxing, and an unknown mode name makes
	 * valueOf throw IllegalArgumentException.
	 */
	public static ImportUnit fromMap(Map map) {
		var version = (Integer)map.get("version");
		
		var res = new ImportUnit();
		
		if (version == FORMAT_VERSION) {

			res.setImportConfiguration(DatasetSpec.fromMap((Map)map.get("importConfiguration")));
			res.setRowToDocumentOptions(DefaultExportSettings.fromMap((Map)map.get("rowToDocumentOptions")));
			res.setTargetDatabase((String)map.get("targetDatabase"));
			res.setTargetCollection((String)map.get("targetCollection"));
			res.setInsertionMode(InsertionMode.valueOf((String)map.get("documentInsertionMode")));
			res.setIncludedInJob((Boolean)map.get("includedInJob"));
			
			return res;
			
		} else {
			throw new UnsupportedOperationException();
		}
	}
	
	/**
	 * Collects one issue per database-name error and per collection-name error, then a single
	 * issue when the combined namespace check returns a non-empty message; an empty list means the
	 * names passed.
	 */
	public List<ValidationIssue> validate() {
		var result = new ArrayList<ValidationIssue>();

		for (var err : PathMatcher.validateDatabaseName(targetDatabase)) {
			result.add(new ValidationIssue("Invalid database name", err));
		}

		for (var err : PathMatcher.validateCollectionName(targetCollection)) {
			result.add(new ValidationIssue("Invalid collection name", err));
		}
		
		var longNsValidationResult = PathMatcher.validateNamespaceLength(targetDatabase, targetCollection);
		if (!longNsValidationResult.isEmpty()) {
			result.add(new ValidationIssue("Invalid collection name", longNsValidationResult));
		}
		
		return result;
	}

	/**
	 * Full-table datasets are shown by their display name and any other dataset by its plain name.
	 */
	public String getSourceName() {
		var rootDataset = getImportConfiguration().getRootDataset();
		
		if (rootDataset instanceof FullTableDataset) {
			return ((FullTableDataset)rootDataset).getDisplayName();
		} else {
			return rootDataset.getName();
		}
	}
}
