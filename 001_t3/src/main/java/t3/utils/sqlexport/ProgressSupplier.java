package t3.utils.sqlexport;

import t3.utils.source.MigrationTask;

import t3.utils.progress.BackgroundOp;
import t3.utils.progress.monitor.ExportProgress;

import java.time.Duration;
import java.util.function.Supplier;


/**
 * Reports export progress for one transfer, combining the source count, the target's processed
 * count and the operation's elapsed time.
 */
public class ProgressSupplier implements Supplier
{
	// Member Variables
	private final MigrationTask task;
	private final ExportTarget holder;
	private final BackgroundOp handle;
	private long total;

	public ProgressSupplier(MigrationTask task, ExportTarget holder, BackgroundOp handle)
	{
		this.task = task;
		this.holder = holder;
		this.handle = handle;
		// -1 marks the total as not yet known, so the first snapshot that sees the source tries to
		// read it.
		this.total = -1;
	}

	/**
	 * Compute a snapshot of the current progress of the task.
	 */
	public ProgressSnapshot snapshot()
	{
		return computeSnapshot();
	}

	private ProgressSnapshot computeSnapshot()
	{
		Duration elapsedTime = handle.getElapsed();
		ExportProgress progressDesc = holder.getProgress();

		// The total is determined once the source is available; report no progress until then
		if (total <= 0 && task.connection != null)
		{
			// A negative count is clamped to 0, which keeps this branch active on later calls
			// until a positive total arrives.
			total = Math.max(0, task.estimateSize());
			return new ProgressSnapshot(0, elapsedTime, 0, 0, progressDesc);
		}

		// Reached only when total is positive or the source connection is still null; with a null
		// connection and total -1 the percent is negative.
		long progress = progressDesc.getProcessedCount();
		// Multiplies before dividing to keep integer precision, e.g. 250 of 1000 gives 25.
		int percent = (int) (100 * progress / total);
		return new ProgressSnapshot(percent, elapsedTime, total, progress, progressDesc);
	}

	@Override
	public Object get()
	{
		return snapshot();
	}
}
