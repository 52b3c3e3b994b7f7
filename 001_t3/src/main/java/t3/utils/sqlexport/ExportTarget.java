package t3.utils.sqlexport;

import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicLong;

import org.bson.Document;

import app.utils.document.RootDocument;
import t3.utils.export.sink.DocumentSink;
import t3.utils.export.sink.SkipListener;
import t3.utils.progress.monitor.ExportProgress;

/**
 * The target of one unit's export: passes the documents to its export session, counts them and
 * completes with the session's reverse statements when the export ends, also when it fails, so a
 * partial export can be undone.
 */
public abstract class ExportTarget implements DocumentSink {

    private final ExportSession session;
    /**
     * Only the first complete call takes effect, so the statements from the first ending are the
     * result.
     */
    private final CompletableFuture<List> completion = new CompletableFuture<>();
    private final AtomicLong processed = new AtomicLong();
    /**
     * Volatile, so a cancel from another thread is seen by the next write.
     */
    private volatile boolean cancelled;

    protected ExportTarget(ExportSession session) {
        this.session = session;
    }

    public ExportSession getSession() {
        return session;
    }

    @Override
    public void start() {
        try {
            session.start();
        } catch (RuntimeException e) {
            // A failed start still completes the result with what was done, then the error is
            // rethrown.
            completion.complete(session.getStatements());
            throw e;
        }
    }

    @Override
    public void write(RootDocument doc, Document node, SkipListener skipListener) {
        // Checked before writing, so no document is written after a cancel; the result completes
        // first.
        if (cancelled) {
            completion.complete(session.getStatements());
            throw new CancellationException("The export was cancelled.");
        }
        try {
            session.write(doc, node, skipListener);
        } catch (RuntimeException e) {
            // The result holds the statements up to the failure, so the partial export can be
            // undone.
            completion.complete(session.getStatements());
            throw e;
        }
        // Counted only after a successful write.
        processed.incrementAndGet();
    }

    @Override
    public void close() {
        try {
            session.close();
        } finally {
            // In finally, so the result completes even when closing fails.
            completion.complete(session.getStatements());
        }
    }

    /** Completes with the reverse statements of what was written, most recent first. */
    public Future getCompletion() {
        return completion;
    }

    /** The next document ends the export. */
    public void cancel() {
        cancelled = true;
    }

    public ExportProgress getProgress() {
        // Reads the live count each time it is asked, not a copy.
        return processed::get;
    }

    @Override
    public String getTargetName() {
        return session.getTarget().getRelationship().getTableName();
    }
}
