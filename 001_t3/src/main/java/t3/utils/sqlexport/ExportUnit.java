/*
 * Holds the settings of one MongoDB collection to SQL export: source database and collection,
 * target database or output file, the relation mapping, and whether the unit runs in its job. Each
 * setter stores its value and then fires an ExportEvent so listeners can react. validate checks
 * the settings against the owning MigrationToSqlJob's mode, since that job decides whether the
 * target database or the file path is required. toMap and fromMap turn the unit into a versioned
 * map and back, and both fromMap and setSchemaMapping bind the mapping to the job's target SQL
 * format.
 */
package t3.utils.sqlexport;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import t3.eldanex.editors.EventDispatcher;
import app.veltavio.SqlFormat;
import t3.utils.PathMatcher;
import t3.utils.sqlexport.format.SqlFormatBinding;
import t3.utils.sqlexport.mongomappings.RelationMapping;

/**
 * A single data export unit, i.e. Mongo collection to SQL table export run.
 */
public class ExportUnit extends EventDispatcher
{
	// Constants
	private static final int VERSION = 1;

	// Member Variables
	private final transient MigrationToSqlJob migrationJob;

	/** Name of the mongo database to be exported */
	private String sourceDatabase;
	/** Name of the mongo source collection to be exported */
	private String sourceCollection;

	/** Name of the SQL target database, used when exporting to a server. */
	private String targetDatabase;
	/** Used in file mode, this is the path of the output file */
	private String targetFilePath;

	/**
	 * Relation mapping that shapes the SQL output; null until set, which validate reports as an
	 * error.
	 */
	private RelationMapping schemaMapping;

	/** True if this run is enabled to execute, false otherwise */
	private boolean includedInJob;

	// Ctors and Init

	public ExportUnit(MigrationToSqlJob migrationJob)
	{
		this.migrationJob = migrationJob;
		// New units take part in the job by default; fromMap keeps this value when the map has no
		// includedInJob entry.
		this.includedInJob = true;
	}

	public MigrationToSqlJob getMigrationJob()
	{
		return migrationJob;
	}

	public String getSourceDatabase()
	{
		return sourceDatabase;
	}

	public void setSourceDatabase(String sourceDatabase)
	{
		this.sourceDatabase = sourceDatabase;
		fireEvent(ExportEvent.SourceDatabase);
	}

	public String getSourceCollection()
	{
		return sourceCollection;
	}

	public void setSourceCollection(String sourceCollection)
	{
		this.sourceCollection = sourceCollection;
		this.fireEvent(ExportEvent.SourceCollection);
	}

	public String getTargetDatabase()
	{
		return targetDatabase;
	}

	public void setTargetDatabase(String targetDatabase)
	{
		this.targetDatabase = targetDatabase;
		fireEvent(ExportEvent.TargetDatabase);
	}

	public String getTargetFilePath()
	{
		return targetFilePath;
	}

	/**
	 * Get only the sanitized name part of the target file path.
	 */
	public String getTargetFileName()
	{
		// Keeps only the last path element, then sanitizes it, e.g. out/my file.sql gives
		// my_file.sql; a null path makes the File constructor throw a NullPointerException.
		return sanitizeFileName(new File(getTargetFilePath()).getName());
	}

	public void setTargetFilePath(String targetFilePath)
	{
		this.targetFilePath = targetFilePath;
		fireEvent(ExportEvent.TargetFilePath);
	}

	public RelationMapping getSchemaMapping()
	{
		return schemaMapping;
	}

	public void setSchemaMapping(RelationMapping schemaMapping)
	{
		this.schemaMapping = schemaMapping;
		// A mapping whose settings carry no SQL format is bound to the job's current target
		// format; a null mapping is stored as is and the event still fires.
		if (schemaMapping != null && schemaMapping.getSettings().getSqlFormat() == null)
			schemaMapping.getBindings().setSqlFormatBinding(new SqlFormatBinding(migrationJob.getTargetSqlFormat()));
		fireEvent(ExportEvent.MongoSchemaMapping);
	}

	public boolean isIncludedInJob()
	{
		return includedInJob;
	}

	public void setIncludedInJob(boolean included)
	{
		this.includedInJob = included;
		fireEvent(ExportEvent.IncludeInJob);
	}

	// Tasks

	public List<ValidationMessage> validate()
	{
		// Every check runs and adds its own messages, so one call can report several problems; an
		// empty list means none were found.
		List<ValidationMessage> result = new ArrayList<>();

		// Check mapping
		if (schemaMapping == null)
		{
			result.add(new ValidationMessage("No root mapping present",
				"No root mapping present. Every export unit must have a root mapping."));
		}

		// Check source is valid
		for (String error : PathMatcher.validateDatabaseName(sourceDatabase))
		{
			result.add(new ValidationMessage("Invalid MongoDB database name", error));
		}
		for (String error : PathMatcher.validateCollectionName(sourceCollection))
		{
			result.add(new ValidationMessage("Invalid MongoDB collection name", error));
		}
		// Checks the combined database and collection name; an empty string means it passed.
		String fullNameError = PathMatcher.validateNamespaceLength(sourceDatabase, sourceCollection);
		if (!fullNameError.isEmpty())
		{
			result.add(new ValidationMessage("Invalid collection name", fullNameError));
		}

		// Check target
		if (migrationJob.isExportToServer())
		{
			// Server mode requires only the target database name and file mode only the file path;
			// blank means null, empty or whitespace.
			if (StringUtils.isBlank(targetDatabase))
				result.add(new ValidationMessage("No SQL target database name specified",
					"No SQL target database name has been specified for the export unit."));
		}
		else
		{
			if (StringUtils.isBlank(targetFilePath))
				result.add(new ValidationMessage("No SQL target file path specified",
					"No SQL target file path has been specified for the export unit."));
		}

		return result;
	}

	// Serialization

	public Map toMap()
	{
		Map result = new HashMap<>();
		// The version lets fromMap refuse maps written in a layout it does not read.
		result.put("version", ExportUnit.VERSION);
		result.put("includedInJob", includedInJob);
		result.put("sourceDatabase", sourceDatabase);
		result.put("sourceCollection", sourceCollection);
		result.put("targetDatabase", targetDatabase);
		result.put("targetFilePath", targetFilePath);
		// The mapping is written only when present, so fromMap treats a missing key as no mapping.
		if (schemaMapping != null)
		{
			result.put("mongoSchemaMapping", schemaMapping.toMap());
		}
		return result;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static ExportUnit fromMap(MigrationToSqlJob migrationJob, Map map)
	{
		// Unboxing cast, so a map without a version entry throws a NullPointerException here.
		int version = (int) map.get("version");
		ExportUnit res = new ExportUnit(migrationJob);
		if (version == 1)
		{
			// A missing includedInJob entry leaves the constructor's default of true.
			Boolean included = (Boolean) map.get("includedInJob");
			if (included != null)
			{
				res.includedInJob = included;
			}
			// Fields are assigned directly rather than through setters, so no events fire while
			// loading.
			res.sourceDatabase = (String) map.get("sourceDatabase");
			res.sourceCollection = (String) map.get("sourceCollection");
			res.targetDatabase = (String) map.get("targetDatabase");
			res.targetFilePath = (String) map.get("targetFilePath");

			Map mRoot2SchemaMapping = (Map) map.get("mongoSchemaMapping");
			if (mRoot2SchemaMapping != null)
			{
				res.schemaMapping = RelationMapping.fromMap(mRoot2SchemaMapping);
			}

			// The root mapping always gets a binding for the job's current format, replacing what
			// the map held, and refresh is called afterwards.
			if (res.schemaMapping != null)
			{
				// Make sure root mappings have sql-binding installed
				SqlFormat targetFormat = migrationJob.getTargetSqlFormat();
				SqlFormatBinding bind = new SqlFormatBinding(targetFormat);
				res.schemaMapping.getRoot().getBindings().setSqlFormatBinding(bind);
				res.schemaMapping.refresh();
			}

			return res;
		}
		else
		{
			// Could possibly implement fine-grained backward compatibility
			// here with old file versions.
			throw new UnsupportedOperationException();
		}
	}

	/** Factory with specified source Mongo database and collection */
	public static ExportUnit create(MigrationToSqlJob job, String sourceDatabase, String sourceCollection)
	{
		// Each setter fires its event; the default file path joins database and collection with an
		// underscore, e.g. shop and my orders give shop_my_orders.sql.
		ExportUnit unit = new ExportUnit(job);
		unit.setSourceDatabase(sourceDatabase);
		unit.setSourceCollection(sourceCollection);
		unit.setTargetFilePath(sanitizeFileName(sourceDatabase + "_" + sourceCollection + ".sql"));
		return unit;
	}

	private static String sanitizeFileName(String name)
	{
		// Replaces each character other than ASCII letters, digits, dot and hyphen with one
		// underscore, so the length stays the same.
		return name.replaceAll("[^a-zA-Z0-9.-]", "_");
	}

	public String getOutputName()
	{
		// The output name follows the job's mode: the target database on a server, else the target
		// file path.
		if (getMigrationJob().isExportToServer())
			return getTargetDatabase();
		else
			return getTargetFilePath();
	}
}
