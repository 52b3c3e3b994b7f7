/*
 * Applies the outcome of a document synchronization to the compare editor. It unregisters the
 * request node, then replaces the document of each selected synced pair and removes extra
 * documents from the opposite side. It then decides whether the editor must reload and builds a
 * conflict message and a summary text from the SyncProgress counts. The error branch shows a
 * failure; the success branch hides progress and may show the summary.
 */
package app.utils.docsview;

import java.util.List;

import t3.compare.docs.editor.DocsEditor;
import t3.utils.TextUtils;
import t3.utils.bson2.progress.SyncProgress;
import t3.utils.bson2.task.TaskRunnable;
import t3.utils.sync.SyncLocation;
import t3.utils.sync.SyncPair;

class SyncDocumentsTask extends TaskRunnable {
    final MongoDocsEditor controller;
    final DocumentChange node;
    final DocsEditor editor;
    final SyncProgress progress;
    final List pairs;
    final SyncLocation location;
    final List extras;
    final boolean showSummary;
    final boolean alwaysReport;

    SyncDocumentsTask(MongoDocsEditor controller, DocumentChange node, DocsEditor editor, SyncProgress progress, List pairs, SyncLocation location, List extras, boolean showSummary, boolean alwaysReport) {
        this.controller = controller;
        this.node = node;
        this.editor = editor;
        this.progress = progress;
        this.pairs = pairs;
        this.location = location;
        this.extras = extras;
        this.showSummary = showSummary;
        this.alwaysReport = alwaysReport;
    }

    public void run() {
        // Unregistering happens before the disposal and staleness checks, so the node is released
        // on every path.
        controller.unregister(node);
        if (editor.isDisposed()) return;
        if (!editor.isCurrentRequest(node)) return;
        // Only the first getSyncedCount() entries of pairs are visited, and unselected ones among
        // them are skipped.
        for (int i = 0; i < progress.getSyncedCount(); i++) {
            if (!((SyncPair)pairs.get(i)).selected) continue;
            // The pair's side at location is passed first and the opposite side third.
            Object sv = location == SyncLocation.SOURCE ? ((SyncPair)pairs.get(i)).source : ((SyncPair)pairs.get(i)).target;
            editor.replaceDocument(sv, location, location == SyncLocation.SOURCE ? ((SyncPair)pairs.get(i)).target : ((SyncPair)pairs.get(i)).source);
        }
        for (int i = 0; i < progress.getRemovedCount(); i++) {
            Object sv = extras.get(i);
            // Extras are removed from the opposite location: with SOURCE they leave the target
            // side.
            editor.removeDocument(sv, location.getOppositeLocation());
        }
        // status records whether the editor must reload; it is set by any removal when showSummary
        // is on, and by any error.
        boolean status = false;
        if (showSummary) {
            if (progress.getRemovedCount() > 0) {
                status = true;
            } else if (!hasError()) {
                // Synced documents are marked only when nothing was removed and no error occurred,
                // because in those other cases a reload follows instead.
                for (int i = 0; i < progress.getSyncedCount(); i++) {
                    SyncPair syncPair = (SyncPair)pairs.get(i);
                    if (!syncPair.selected) continue;
                    editor.markSynchronized(location == SyncLocation.SOURCE ? syncPair.source : syncPair.target, location);
                }
            }
        }
        if (hasError()) status = true;
        if (progress.getConflictCount() > 0) {
            String docsCell;
            String msg;
            msg = "";
            if (hasError()) {
                msg = getErrorMessage() + "\n\n";
            }
            docsCell = TextUtils.countOf(progress.getConflictCount(), "document");
            // The message names the other collection: a TARGET sync reports the clash in the
            // source collection, and a SOURCE sync reports it in the target collection.
            msg = msg + docsCell + " couldn't be synchronized because another document with the same _id\nalready existed in the " + (SyncLocation.TARGET.equals(location) ? "source" : "target") + " collection.";
            // The conflict text, prefixed by any earlier error message, is stored with setError
            // and wraps the earlier error as its cause.
            setError(new Exception(msg, getError()));
        }
        String doc = "";
        // A single-pair sync gets no "Synchronized" line; with 2 synced pairs from SOURCE it reads
        // "Synchronized ", then formatCount(2, "document"), then " from source to target.".
        if (pairs.size() > 1) {
            String locationMsg = location == SyncLocation.SOURCE ? "source to target." : "target to source.";
            doc = "Synchronized " + TextUtils.formatCount(progress.getSyncedCount(), "document") + " from " + locationMsg;
        }
        if (progress.getRemovedCount() > 0) {
            String removeDesc = location == SyncLocation.SOURCE ? "target-only" : "source-only";
            removeDesc = removeDesc + " document";
            // The removal line always starts with a newline, even when doc was empty.
            doc = doc + "\nRemoved " + TextUtils.countOf(progress.getRemovedCount(), removeDesc);
        }
        if (hasError()) {
            // The summary is appended to the error message, so the failure report also carries the
            // sync and removal counts.
            setError(new Exception(getErrorMessage() + "\n\n" + doc, getError()));
            editor.showFailure("Failed to synchronize document", getError());
            if (status) {
                editor.reload();
            }
        } else {
            editor.hideProgress();
            if (status) editor.reload();
            // The summary is shown only with showSummary, a non-empty text, and either
            // alwaysReport or at least one conflict.
            if (showSummary && !doc.isEmpty() && (alwaysReport || progress.getConflictCount() > 0)) {
                editor.showInfo("Synchronized Documents", doc);
            }
        }
    }
}
