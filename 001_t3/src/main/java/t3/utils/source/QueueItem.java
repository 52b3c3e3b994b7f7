/*
 * Carries one parsed CSV record, or the end-of-data marker with a null document, through the queue
 * between the CSV reading thread and CsvReader.
 */
package t3.utils.source;

import app.utils.document.RootDocument;

class QueueItem {

    final boolean endOfData;
    final RootDocument document;

    private QueueItem(boolean endOfData, RootDocument document) {
        this.endOfData = endOfData;
        this.document = document;
    }

    public static QueueItem ofDocument(RootDocument document) {
        return new QueueItem(false, document);
    }

    public static QueueItem endMarker() {
        return new QueueItem(true, null);
    }

}
