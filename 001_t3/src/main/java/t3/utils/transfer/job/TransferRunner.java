/*
 * Drives one transfer. It opens the source, starts a background thread to estimate the size,
 * starts the target, then moves each pair from the source's reader into the target and reports
 * progress after every write. Cancellation comes from thread interruption or from refresh()
 * clearing the running flag, and is checked before each document. Errors go to onError, after
 * which neither onComplete nor onCancel is sent. Closing the target and then the source happens in
 * the finally block.
 */
package t3.utils.transfer.job;

import com.mongodb.MongoInterruptedException;

import java.util.function.Consumer;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.NamedThread;
import t3.utils.TextUtils;
import app.utils.docsview.CancelableTask;
import app.utils.document.RootDocument;
import t3.utils.jsonio.ExportException;
import t3.utils.export.sink.DocumentSink;
import t3.utils.export.sink.SkipListener;
import t3.utils.source.DatasetTask;
import t3.utils.source.TaskHandle;

/**
 * Runs the transfer process and keeps track of the progress.
 */
public final class TransferRunner implements CancelableTask {

    /**
     * Starts as NOOP; setCallbacks may replace it once.
     */
    private TransferListener callbacks;

    /**
     * Written by the size estimation thread and read by the transfer loop, hence volatile. It
     * stays -2 until the estimate returns, and the estimate itself may also be -2.
     */
    private volatile long totalSize = -2L;
    private volatile long documentsDone = 0L;
    private volatile boolean started = false;
    private volatile boolean finished = false;
    private volatile boolean running = true; // set to FALSE to cancel

    private final DatasetTask source;
    private final DocumentSink target;
    private final String displayName;

    public TransferRunner(DatasetTask source, DocumentSink target) {
        this(null, source, target);
    }

    public TransferRunner(String displayName, DatasetTask source,
            DocumentSink target) {

        this.source = source;
        this.target = target;
        this.displayName = displayName;

        this.callbacks = TransferListener.NOOP;
    }

    private String sourceLabel() {
        // A blank display name falls back to the source's own label, which prefixes error
        // messages.
        if (TextUtils.isBlank(displayName)) {
            return source.getDisplayString();
        } else {
            return displayName;
        }
    }

    @Override
    public final void run() {
        final TransferProgress progress = new TransferProgress();
        boolean wasCancelled = false;
        // errors have already been reported through onError
        boolean failed = false;
        started = true;
        finished = false;
        try {
            // initialize
            final SkipListener skipListener = (byteCount) -> {
                progress.addBytes(byteCount);
            };
            // Source messages go straight to the current callbacks.
            source.open((Consumer<String>) callbacks::onMessage);

            // Counting runs in parallel so a slow estimate does not hold up the transfer. Until it
            // returns, onProgress receives the initial totalSize.
            NamedThread sizeEstimationThread = new NamedThread(() -> {
                totalSize = source.estimateSize();
            }, "Import/Export source size computation");

            sizeEstimationThread.start();
            callbacks.onMessage("Preparing target...");
            target.start();
            // stream data
            callbacks.onMessage("Transferring documents...");

            final TaskHandle reader = source.createReader();
            while (reader.hasNext()) {
                // Checked before each document, so after a cancel no further document is read or
                // written.
                if (Thread.currentThread().isInterrupted() || !running) {
                    wasCancelled = true;
                    break;
                }
                final Pair document = reader.next();
                target.write((RootDocument) document.getFirst(),
                        (Document) document.getSecond(), skipListener);
                progress.addDocuments(1);

                // Uses the reader's count rather than progress, so for a CSV source it reflects
                // the exporter's record count.
                documentsDone = reader.getDocumentsRead();
                callbacks.onProgress(documentsDone, totalSize);
            }
            // This also runs after a cancel break, so the target is flushed before closing. It is
            // skipped only when an exception leaves the block.
            target.flush(skipListener);
        } catch (MongoInterruptedException ex) {
            wasCancelled = true;
        } catch (ExportException ex) {
            // An interruption anywhere in the cause chain counts as a cancellation rather than an
            // error.
            if (isInterrupted(ex)) {
                wasCancelled = true;
            } else {
                Logger.error(ex);
                String message = String.format("[%s] :\n%s", sourceLabel(),
                        ex.getMessage());
                Exception e = new Exception(message, ex);
                callbacks.onError(progress, e);
                failed = true;
            }
        } catch (Throwable t) {
            Logger.error(t, "Unexpected error: " + t);
            String message = String.format("[%s] :\n%s", sourceLabel(),
                    t.getMessage());
            Exception e = new Exception(message, t);
            callbacks.onError(progress, e);
            failed = true;
        } finally {
            // Set before closing, so isExpandable() becomes true even if dispose() fails.
            finished = true;
            try {
                dispose();
            } catch (Exception ex) {
                Logger.warn(ex);
                String message = String.format("[%s] :\n%s", sourceLabel(),
                        ex.getMessage());
                Exception e = new Exception(message, ex);
                callbacks.onError(progress, e);
            }
        }

        // The error already went to onError, so no second final event is sent.
        if (failed) {
            return;
        }
        if (wasCancelled) {
            callbacks.onCancel(progress);
        } else {
            callbacks.onComplete(progress);

            // Only a completed run stores the target name in progress.
            final String transferTarget = target.getTargetName();

            if (transferTarget != null) {
                progress.setMessage(transferTarget);
            }
        }
    }

    private void dispose() throws Exception {
        target.close();
        source.close();
    }

    /**
     * Walks the cause chain. For example, an ExportException caused by an InterruptedException
     * returns true.
     */
    public static boolean isInterrupted(Throwable exception) {
        Throwable t = exception;
        while (t != null) {
            if (t instanceof InterruptedException
                    || t instanceof MongoInterruptedException) {
                return true;
            }
            t = t.getCause();
        }
        return false;
    }

    public void setCallbacks(TransferListener callbacks) {
        // Only one replacement is allowed. Passing NOOP itself leaves the field replaceable.
        if (this.callbacks != TransferListener.NOOP) {
            throw new IllegalStateException(
                    "Callbacks for this importer/exporter have been set already");
        }
        this.callbacks = callbacks;
    }

    @Override
    public boolean isReadOnly() {
        // Reports started, which becomes true at the start of run() and is never reset.
        return started;
    }

    @Override
    public boolean isExpandable() {
        return finished;
    }

    @Override
    public void refresh() {
        // Cancels the transfer: the loop sees running as false before its next document.
        running = false;
    }

    @Override
    public long getStartOffset() {
        // Returns the estimated total size, which is -2 until the estimate is known.
        return totalSize;
    }

    @Override
    public long getEndOffset() {
        // Returns the number of documents read so far, as reported by the reader.
        return documentsDone;
    }
}
