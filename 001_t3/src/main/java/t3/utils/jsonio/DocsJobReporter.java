/*
 * Reports the end of a document transfer to the docs view. Each terminal callback first releases
 * the context with its owning factory. It then logs only if the view still owns that context, so a
 * view that has moved on gets nothing while the bookkeeping still completes.
 */
package t3.utils.jsonio;

import com.google.common.base.Strings;

import app.utils.docsview.DocumentChange;
import app.utils.docsview.LogSink;
import t3.utils.transfer.job.TransferListener;
import t3.utils.transfer.job.TransferProgress;

class DocsJobReporter implements TransferListener {
	DocsJobReporter(ConnectionTaskFactory owner, DocumentChange context, LogSink docsView, TransferType type, boolean verbose, String msgPrefix) {
		this.owner = owner;
		this.context = context;
		this.docsView = docsView;
		this.type = type;
		this.verbose = verbose;
		prefix = msgPrefix;
	} final ConnectionTaskFactory owner;
	final DocumentChange context;
	final String prefix;
	final LogSink docsView;
	final TransferType type;
	final boolean verbose;
	
	@Override public void onComplete(TransferProgress progress) {

		owner.finish(context);
		if (!docsView.isOwner(context)) {
			return;
		}
		docsView.logDebug(type.toString() + " finished");
		String msg = "";
		if (verbose) {
			String message = progress.getMessage();
			if (!Strings.isNullOrEmpty(message)) {
				docsView.logEntry(type.toString(), message);
			}
			// For example, a document count of 10 and a byte count of 2 give "8 document(s)
			// imported, 2 skipped."; a byte count of 0 ends the line with a period instead.
			String baseMsg = progress.getDocumentCount() - progress.getByteCount() + " document(s) ";
			switch (type) {
			case IMPORT:
				baseMsg += "imported";
				break;
			case EXPORT:
				baseMsg += "exported";
				break;
			case COPY:
				baseMsg += "copied";
				break;
			}
			msg = baseMsg + (progress.getByteCount() == 0 ? "." : ", " + progress.getByteCount() + " skipped.");
		}
		// When verbose is off, msg stays empty and only the heading is logged.
		docsView.logInfo(type.toString() + " Documents", msg);
	}

	@Override public void onCancel(TransferProgress progress) {

		owner.finish(context);
		if (!docsView.isOwner(context)) {
			return;
		}
		docsView.logError(type.toString() + " Documents", new Exception(type.toString() + " cancelled"));
	}

	@Override public void onError(TransferProgress progress, Throwable error) {

		owner.finish(context);
		if (!docsView.isOwner(context)) {
			return;
		}
		docsView.logError(type.toString() + " Documents", error);
	}

	/**
	 * Progress messages do not end the job, so the owner is not told to finish.
	 */
	@Override public void onMessage(String message) {

		if (!docsView.isOwner(context)) {
			return;
		}
		docsView.logDebug(prefix + message);
	}
}
