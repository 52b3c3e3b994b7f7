package t3.utils.source;

import org.apache.commons.math3.util.Pair;

/**
 * Each Pair holds the RootDocument tree first and the BSON Document second. next() is valid only
 * after hasNext() returned true.
 */
public interface TaskHandle {

    boolean hasNext();

    Pair next();

    long getDocumentsRead();
}
