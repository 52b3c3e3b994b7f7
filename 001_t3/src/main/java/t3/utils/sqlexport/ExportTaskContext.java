package t3.utils.sqlexport;

import java.util.Map;

import app.veltavio.SqlScript;
import t3.utils.sqlexport.model.SqlTable;

/**
 * A context for migrating a single table. Gathers all necessary resources for the task.
 */
public class ExportTaskContext
{
	// Member Variables

	private StatementKind task;
	private SqlTable mapping;

	private Map options;
	private SqlScript sourceSink;
	private SqlScript targetSink;

	// Ctors and Init

	public ExportTaskContext(StatementKind task,
		SqlScript sourceSink,
		SqlScript targetSink,
		SqlTable mapping,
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

	public StatementKind getTask()
	{
		return task;
	}

	public SqlTable getMapping()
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
