/*
 * Receives counts of documents left out of an export.
 */
package t3.utils.export.sink;

public interface SkipListener {
    default void skipDocument() {
        documentsSkipped(1);
    }
    
    void documentsSkipped(int i);
}
