/*
 * Feeds each record parsed by the CSV exporter into its reader's queue, blocking while the queue
 * already holds ten items.
 */
package t3.utils.source;

import app.utils.document.RootDocument;
import t3.utils.export.csv.RecordListener;

class CsvRecordSink implements RecordListener {

    final CsvReader reader;

    CsvRecordSink(CsvReader reader) {
        this.reader = reader;
    }

    @Override
    public void accept(RootDocument rootNode) throws InterruptedException {
        this.reader.queue.put(QueueItem.ofDocument(rootNode));
    }

}
