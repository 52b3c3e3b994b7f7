package t3.utils.export.csv;

import app.utils.document.RootDocument;

/**
 * Receives the documents built from CSV records, one at a time.
 */
public interface RecordListener {
    /**
     * Throwing InterruptedException stops processAll, which passes it on; no further records are
     * read.
     */
    void accept(RootDocument rootNode) throws InterruptedException;
}
