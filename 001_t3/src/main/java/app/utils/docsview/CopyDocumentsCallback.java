/*
 * Runs after a document copy task has finished and updates the result view from the task's error
 * state and affected count. The operation's tracker is released first. Then either the failure is
 * shown, or the target is reloaded and the count reported as each flag asks.
 */
package app.utils.docsview;

import java.util.List;

import t3.core.sync.ui.CopyResultView;
import t3.utils.bson2.task.TaskRunnable;
import t3.utils.mongo.copy.DocumentCopyTask;
import t3.utils.export.InsertionMode;

/**
 * Ends a document copy: releases the operation, then shows the error, or reloads the target when
 * asked and reports the number of copied documents when asked.
 */
class CopyDocumentsCallback extends TaskRunnable {

	final MongoDocsEditor owner;
	final DocumentChange tracker;
	final CopyResultView resultView;
	final DocumentCopyTask copyTask;
	final List selection;
	final InsertionMode options;
	final List documents;
	final boolean refreshTarget;
	final boolean showResult;

	CopyDocumentsCallback(MongoDocsEditor owner, DocumentChange tracker, CopyResultView resultView, DocumentCopyTask copyTask,
			List selection, InsertionMode options, List documents, boolean refreshTarget, boolean showResult) {
		this.owner = owner;
		this.tracker = tracker;
		this.resultView = resultView;
		this.copyTask = copyTask;
		this.selection = selection;
		this.options = options;
		this.documents = documents;
		this.refreshTarget = refreshTarget;
		this.showResult = showResult;
	}

	@Override
	public void run() {
		// Unregistering comes before the disposed check, so the tracker is released even when the
		// view is already gone.
		owner.unregister(tracker);
		if (resultView.isDisposed()) return;
		resultView.hideProgress();
		if (hasError()) {
			resultView.showFailure("Failed to copy documents", getError());
			// After a failure the view is reloaded whatever refreshTarget says, and no count is
			// shown.
			resultView.reload();
			return;
		}
		if (refreshTarget) {
			resultView.reload();
		}
		if (showResult) {
			long count = copyTask.getAffectedCount();
			// A count of 1 gives "1 document copied.", and 3 gives "3 documents copied.".
			resultView.showInfo("Copy Documents", count + (count == 1 ? " document" : " documents") + " copied.");
		}
	}
}
