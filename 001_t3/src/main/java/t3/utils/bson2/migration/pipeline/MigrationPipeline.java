/*
 * Copies each document a dataset source yields into a document sink on the calling thread, then
 * reports the read and skipped counts to the listeners. run starts the sink, writes every pair the
 * reader returns and flushes. It then closes the sink and the source in a finally block.
 */
package t3.utils.bson2.migration.pipeline;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.document.RootDocument;
import t3.utils.export.sink.DocumentSink;
import t3.utils.export.sink.SkipListener;
import t3.utils.source.DatasetTask;
import t3.utils.source.TaskHandle;

/**
 * Reads every document of a source and writes it to a sink, then tells the listeners how the run
 * ended; a run stopped because all its listeners were cancelled tells nobody. Both the sink and
 * the source are closed at the end.
 */
public class MigrationPipeline implements Runnable {

    private final DatasetTask source;
    private final DocumentSink sink;
    private final List<PipelineListener> listeners = new CopyOnWriteArrayList<>();

    public MigrationPipeline(DatasetTask source, DocumentSink sink) {
        this.source = source;
        this.sink = sink;
    }

    public void addListener(PipelineListener listener) {
        listeners.add(listener);
    }

    private boolean isCancelled() {
        // With no listeners, allMatch alone would be true, so the emptiness check keeps a run
        // without listeners from stopping at once.
        return !listeners.isEmpty() && listeners.stream().allMatch(PipelineListener::isCancelled);
    }

    @Override
    public void run() {
        // A one-element array lets the lambda add to the count; the sink reports skips through it
        // during write and flush.
        int[] skipped = {0};
        SkipListener skipListener = count -> skipped[0] += count;
        TaskHandle reader = null;
        boolean cancelled = false;
        Throwable failure = null;
        try {
            sink.start();
            reader = source.createReader();
            while (reader.hasNext()) {
                // Checked before each read; after the break, the flush below still runs.
                if (isCancelled()) {
                    cancelled = true;
                    break;
                }
                Pair next = reader.next();
                sink.write((RootDocument) next.getFirst(), (Document) next.getSecond(), skipListener);
            }
            sink.flush(skipListener);
        } catch (Throwable e) {
            failure = e;
        } finally {
            sink.close();
            try {
                source.close();
            } catch (Exception e) {
                Logger.warn(e, "Could not close {}", source.getDisplayString());
            }
        }
        // Once a run is cancelled, no listener hears anything, including listeners that were not
        // cancelled.
        if (cancelled) {
            return;
        }
        // reader stays null when sink.start or createReader threw, which gives 0 read. A failure
        // takes priority: a run that read 0 documents and then threw gets onFailure, not
        // onCleared.
        PipelineResult result = new PipelineResult(reader == null ? 0 : reader.getDocumentsRead(), skipped[0]);
        for (PipelineListener listener : listeners) {
            if (failure != null) {
                listener.onFailure(result, failure);
            } else if (result.getDocumentsRead() == 0) {
                listener.onCleared(result);
            } else {
                listener.onResult(result);
            }
        }
    }
}
