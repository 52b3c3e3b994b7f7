package app.utils.docsview;

import java.util.List;
import java.util.concurrent.Future;

import org.apache.commons.math3.util.Pair;

import t3.utils.transfer.job.TransferRunner;

/**
 * Runs the passes of a copy one after the other in one background task; each pass keeps its own
 * operation. A later pass starts only when the earlier one has finished without being cancelled.
 */
public class ParallelCopyTask implements CancelableTask {

	private final List<Pair<DocumentChange, TransferRunner>> passes;
	/**
	 * Volatile because refresh runs on another thread than the loop in run.
	 */
	private volatile boolean cancelled = false;

	public ParallelCopyTask(List<Pair<DocumentChange, TransferRunner>> passes) {
		this.passes = passes;
	}

	@Override
	public void run() {
		for (Pair<DocumentChange, TransferRunner> pass : passes) {
			// Checked only between passes; a running pass is stopped by its own refresh.
			if (cancelled) {
				return;
			}
			pass.getValue().run();
		}
	}

	/**
	 * Reports a failure of the whole task to the sink once it ends.
	 */
	public void monitor(LogSink sink, Future<?> future) {
		// Failures are tracked under the first pass's operation.
		TaskTracker.track(sink, this, future, passes.get(0).getKey());
	}

	/** Started once the first pass has started. */
	@Override
	public boolean isReadOnly() {
		return passes.get(0).getValue().isReadOnly();
	}

	/** Finished once the last pass has finished. */
	@Override
	public boolean isExpandable() {
		return passes.get(passes.size() - 1).getValue().isExpandable();
	}

	/** Cancels the running pass and every later one. */
	@Override
	public void refresh() {
		// Set before the passes are refreshed, so the loop in run cannot start another pass.
		cancelled = true;
		for (Pair<DocumentChange, TransferRunner> pass : passes) {
			pass.getValue().refresh();
		}
	}

	/** The estimated total of all passes, or -2 while one is unknown. */
	@Override
	public long getStartOffset() {
		long total = 0;
		for (Pair<DocumentChange, TransferRunner> pass : passes) {
			long size = pass.getValue().getStartOffset();
			if (size < 0) {
				// The first negative estimate is passed on as it is, since no total can be given.
				return size;
			}
			// For example, passes of 100 and 250 documents give 350.
			total += size;
		}
		return total;
	}

	/** Documents done over all passes. */
	@Override
	public long getEndOffset() {
		long done = 0;
		for (Pair<DocumentChange, TransferRunner> pass : passes) {
			done += pass.getValue().getEndOffset();
		}
		return done;
	}
}
