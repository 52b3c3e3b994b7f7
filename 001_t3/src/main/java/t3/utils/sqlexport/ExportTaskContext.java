package t3.utils.sqlexport;

import java.util.Map;

import app.veltavio.SqlScript;
import t3.utils.sqlexport.format.SqlMapping;

/**
 * A context for migrating a single table. Gathers all necessary resources for the task.
 */
public class ExportTaskContext
{
	// Member Variables

	private ExportTask task;
	private SqlMapping mapping;

	private Map options;
	private SqlScript sourceSink;
	private SqlScript targetSink;

	// Ctors and Init

	public ExportTaskContext(ExportTask task,
		SqlScript sourceSink,
		SqlScript targetSink,
		SqlMapping mapping,
		Map options)
	{
		this.task = task;
		this.mapping = mapping;
		this.sourceSink = sourceSink;
		// The options map is stored as given, without copying, so later changes by the caller are
		// seen here.
		this.options = options;
		this.targetSink = targetSink;
	}

	// Tasks

	public ExportTask getTask()
	{
		return task;
	}

	public SqlMapping getMapping()
	{
		return mapping;
	}

	public SqlScript getSourceSink()
	{
		return sourceSink;
	}

	public SqlScript getTargetSink()
	{
		return targetSink;
	}

	public Map getOptions()
	{
		return options;
	}

}
