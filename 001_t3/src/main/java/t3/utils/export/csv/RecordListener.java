package t3.utils.export.csv;

import app.utils.document.Document2;

/**
 * Receives the documents built from CSV records, one at a time.
 */
public interface RecordListener {
    void accept(Document2 rootNode) throws InterruptedException;
}
