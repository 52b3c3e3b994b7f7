package t3.utils.export.sink;

import org.bson.Document;

import app.utils.document.RootDocument;

/**
 * Target to which exported documents are written.
 */
public interface DocumentSink {

    /**
     * Prepares the target for writing.
     */
    void start();

    /**
     * Writes one MongoDB document
     *
     * @param doc structure of the document
     * @param node the document to write
     * @param skipListener notified about skipped documents
     */
    void write(RootDocument doc, Document node, SkipListener skipListener);

    /**
     * Writes out buffered documents
     */
    default void flush(SkipListener skipListener) {
    }

    /**
     * Finishes writing and releases the target
     */
    void close();
    
   
    /**
     * Returns null by default, meaning the sink has no name.
     */
    default String getTargetName() {
        return null;
    }
}
