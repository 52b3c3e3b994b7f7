package t3.utils.jsonio;

import t3.tools.ToolOutputListener;
import t3.utils.TextUtils;
import app.utils.docsview.DocsLevel;

	/// OutputLineListener ///
class OutputLineListener implements ToolOutputListener {
	/**
	 * Routes parsed tool output to the processor's per-operation logs, keyed by task name and
	 * operation.
	 */
	OutputLineListener(OutputLineProcessor processor) {
		this.processor = processor;
	} final OutputLineProcessor processor;
	
	@Override public void onLeveledMessage(String taskName, String operation, String message, DocsLevel level) {
		processor.applyToOp(ToolOutputJob.opKey(taskName, operation), op -> op.logAtLevel(message, level));
	}

	@Override public void onLevelMessage(String message, DocsLevel level) {
		processor.log.logAtLevel(message, level);
	}
	
	@Override public void onByteProgress(String taskName, String operation, long done, long total) {
		// Progress bars are shown only for uncompressed output. Otherwise each update logs the
		// imported count as a debug line.
		if (processor.uncompressed) {
			processor.applyToOp(ToolOutputJob.opKey(taskName, operation), op -> op.setProgress(done, total));
		} else {
			processor.applyToOp(ToolOutputJob.opKey(taskName, operation), op -> op.logDebug("Imported " + TextUtils.formatCount(done)));
		}
	}

	/**
	 * Failures go to the processor-wide log under the "Error" title.
	 */
	@Override public void onFailure(String error) {
		processor.logLine("Error", error);
	}

	@Override public void onItemDone(String taskName, String operation, String message, long itemCount) {
		processor.errorCount.incrementAndGet();
		// Logs the completion message at normal level, then flushes that operation.
		processor.applyToOp(ToolOutputJob.opKey(taskName, operation), op -> {
			op.logAtLevel(message, DocsLevel.NORMAL);
			op.flush();
		});
	}

	@Override public void onTaskLevelMessage(String message, DocsLevel level) {
		processor.logAtLevel(message, level);
	}
}
