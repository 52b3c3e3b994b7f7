package t3.utils.source;

import app.utils.document.Document2;

/**
 * Holds either a document or the end marker. The end marker carries a null document.
 */
class QueueItem {

    final boolean endOfData;
    final Document2 document;

    private QueueItem(boolean endOfData, Document2 document) {
        this.endOfData = endOfData;
        this.document = document;
    }

    public static QueueItem ofDocument(Document2 document) {
        return new QueueItem(false, document);
    }

    public static QueueItem endMarker() {
        return new QueueItem(true, null);
    }

}
