/*
 * Turns a CSV export into a pull-style reader. A background thread runs the exporter, and its sink
 * pushes parsed records into a bounded queue that hasNext() and next() drain. The first call to
 * either method starts that thread. When the exporter finishes, with or without an error, the
 * thread queues an end marker. Errors from the thread are kept in a volatile field and rethrown as
 * ExportException on the consuming side.
 */
package t3.utils.source;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;

import t3.utils.NamedThread;
import app.utils.document.RootDocument;
import t3.utils.export.csv.RecordListener;
import t3.utils.bson2.BsonConverter;
import t3.utils.jsonio.ExportException;

class CsvReader implements TaskHandle {

    /**
     * Capacity 10, set in the constructor, makes the producer block while ten records are waiting,
     * so parsing stays at most ten items plus the pending one ahead of the consumer.
     */
    final BlockingQueue<QueueItem> queue;
    /**
     * This holds the item taken by hasNext() but not yet returned by next(). Null means the next
     * hasNext() must block on the queue.
     */
    private QueueItem pending;
    private boolean started;

    private volatile Exception failure;

    private AtomicLong readCount;

    private final RecordListener sink;

    final CsvSource source;

    CsvReader(CsvSource source) {
        this.source = source;
        this.queue = new ArrayBlockingQueue<>(10);
        this.pending = null;
        this.started = false;
        this.failure = null;
        this.readCount = new AtomicLong(0);
        this.sink = new CsvRecordSink(this);
    }

    private void startReading() {
        this.started = true;
        this.source.readerThread = new NamedThread(() -> {
            try {
                this.source.csvExporter.open();
                this.source.csvExporter.processAll(this.sink);
            } catch (Exception ex) {
                // The error is stored rather than thrown so the consuming thread sees it. The end
                // marker is still queued below so that a consumer blocked in take() wakes up.
                this.failure = ex;
            }

            try {
                this.queue.put(QueueItem.endMarker());
            } catch (InterruptedException ex) {
                this.failure = ex;
            }
        }, CsvSource.class.getSimpleName()
                + " - call DocumentReaderFromCsv.processAllRecords");
        this.source.readerThread.start();
    }

    @Override
    public boolean hasNext() {
        if (!this.started) {
            startReading();
        }

        // Repeated hasNext() calls reuse the held item instead of taking another one from the
        // queue.
        if (this.pending == null) {
            try {
                this.pending = this.queue.take();
            } catch (InterruptedException ex) {
                this.failure = ex;
            }
        }

        if (this.failure != null) {
            throw new ExportException(this.failure);
        }

        return !this.pending.endOfData;
    }

    @Override
    public Pair next() {
        if (!this.started) {
            startReading();
        }

        final RootDocument node = this.pending.document;
        // Cleared so that the following hasNext() fetches a fresh item.
        this.pending = null;
        final Document bsonDoc = BsonConverter.toDocument(node);

        if (this.failure != null) {
            throw new ExportException(this.failure);
        }

        this.readCount.incrementAndGet();
        return new Pair(node, bsonDoc);
    }

    @Override
    public long getDocumentsRead() {
        // Reports the exporter's own record count rather than readCount.
        return this.source.csvExporter.getRecordCount();
    }
}
