/*
 * Receives the outcome of a preview transfer and shows it in the owning SqlImportTab. Collected
 * records go to the preview panel as indented JSON, field naming problems go into the tab's
 * previewFields map, and other failures become the panel's error message. The completion and error
 * paths queue their widget work through SwtHelper.asyncExecIfAlive on the tab and end by
 * refreshing the column table. The cancel path clears the panel directly.
 */
package t3.utils.export.sqlimport;

import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import t3.utils.ExceptionFormatter;
import t3.utils.bson2.DocumentFactory;
import t3.utils.transfer.job.TransferListener;
import t3.utils.transfer.job.TransferProgress;
import t3.utils.export.sink.RecordCollector;
import app.utils.document.InvalidFieldNameException;
import t3.utils.widgets.SwtHelper;

class PreviewListener
implements TransferListener {
    final RecordCollector collector;
    final SqlImportTab tab;

    PreviewListener(SqlImportTab tab, RecordCollector collector) {
        this.tab = tab;
        this.collector = collector;
    }

    /**
     * Old field problems are cleared before the new records are shown. The records are read from
     * the collector once, here, and each one is formatted inside the UI task with its own indented
     * DocumentFactory.
     */
    @Override
    public void onComplete(TransferProgress progress) {
        this.tab.previewFields.clear();
        List records = this.collector.getRecords();
        SwtHelper.asyncExecIfAlive(this.tab, () -> {
            if (!SwtHelper.isWidgetNullOrDisposed(this.tab.previewText)) {
                this.tab.previewText.setBusy(false);
                this.tab.previewText.setDocuments((List)records.stream().map(rec -> new DocumentFactory().indented().format(rec).text).collect(Collectors.toList()));
            }
            this.tab.columnViewer.refresh();
        });
    }

    @Override
    public void onCancel(TransferProgress progress) {
        if (!SwtHelper.isWidgetNullOrDisposed(this.tab.previewText)) {
            this.tab.previewText.setBusy(false);
            this.tab.previewText.clear();
        }
        this.tab.previewFields.clear();
    }

    @Override
    public void onError(TransferProgress progress, Throwable error) {
        // One level of future wrapping is removed so the checks below see the task's own
        // exception. When findCause reports a cancellation or interruption, the method returns at
        // once and touches no widget.
        if (error instanceof CompletionException || error instanceof ExecutionException) {
            error = error.getCause();
        }
        if (ExceptionFormatter.findCause(error, CancellationException.class) != null || ExceptionFormatter.findCause(error, InterruptedException.class) != null) {
            return;
        }
        // An InvalidFieldNameException carries per-field problems, which are copied into
        // previewFields. Any other error is logged at debug level and shown as the panel's error
        // message.
        if (ExceptionFormatter.findCause(error, InvalidFieldNameException.class) != null) {
            InvalidFieldNameException problem = ExceptionFormatter.findCause(error, InvalidFieldNameException.class);
            this.tab.previewFields.putAll(problem.getProblems());
        } else {
            final Throwable cause = error;
            Logger.debug(cause, "create JSON preview");
            SwtHelper.asyncExecIfAlive(this.tab, () -> {
                if (!SwtHelper.isWidgetNullOrDisposed(this.tab.previewText)) {
                    this.tab.previewText.setErrorMessage(cause.getMessage());
                }
            });
        }
        // Both error branches end here: the busy flag is cleared and the column table is
        // refreshed, so it is redrawn after previewFields has changed.
        SwtHelper.asyncExecIfAlive(this.tab, () -> {
            if (!SwtHelper.isWidgetNullOrDisposed(this.tab.previewText)) {
                this.tab.previewText.setBusy(false);
            }
            this.tab.columnViewer.refresh();
        });
    }
}
