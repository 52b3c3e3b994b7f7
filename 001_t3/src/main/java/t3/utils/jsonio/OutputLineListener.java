/*
 * Routes parsed restore-tool output events to the processor. Events that name a task and operation
 * go to the matching background operation, keyed by opKey, while messages without a target go to
 * the processor's own log.
 */
package t3.utils.jsonio;

import t3.tools.ToolOutputListener;
import t3.utils.TextUtils;
import t3.utils.progress.BackgroundOp;
import app.utils.docsview.MessageLevel;

	/// OutputLineListener ///
class OutputLineListener implements ToolOutputListener {
	OutputLineListener(OutputLineProcessor processor) {
		this.processor = processor;
	} final OutputLineProcessor processor;
	
	@Override public void onLeveledMessage(String taskName, String operation, String message, MessageLevel level) {
		processor.applyToOp(ToolOutputJob.opKey(taskName, operation), op -> op.logMessage(message, BackgroundOp.INDEX_NONE, level));
	}

	@Override public void onLevelMessage(String message, MessageLevel level) {
		// Messages without a task go straight to the processor's log with no index.
		processor.log.logMessage(message, BackgroundOp.INDEX_NONE, level);
	}
	
	@Override public void onByteProgress(String taskName, String operation, long done, long total) {
		// Only uncompressed input reports real byte progress; otherwise the count is shown as a
		// message at level NOLOG.
		if (processor.uncompressed) {
			processor.applyToOp(ToolOutputJob.opKey(taskName, operation), op -> op.setProgress(done, total));
		} else {
			processor.applyToOp(ToolOutputJob.opKey(taskName, operation), op -> op.logMessage("Imported " + TextUtils.formatCount(done), BackgroundOp.INDEX_NONE, MessageLevel.NOLOG));
		}
	}

	@Override public void onFailure(String error) {
		processor.logLine("Error", error);
	}

	@Override public void onItemDone(String taskName, String operation, String message, long itemCount) {
		// Each finished item increments the processor's errorCount before its message is logged
		// and the operation is flushed.
		processor.errorCount.incrementAndGet();
		processor.applyToOp(ToolOutputJob.opKey(taskName, operation), op -> {
			op.logMessage(message, BackgroundOp.INDEX_NONE, MessageLevel.NORMAL);
			op.flush();
		});
	}

	@Override public void onTaskLevelMessage(String message, MessageLevel level) {
		processor.logAtLevel(message, level);
	}
}
