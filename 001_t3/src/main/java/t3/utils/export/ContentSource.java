package t3.utils.export;

import java.io.IOException;
import java.io.Reader;

/**
 * Data source that the importer reads from.
 *
 */
public interface ContentSource {
    /**
     * Gets a reader for the data source
     * @return New Reader object for the source
     * @throws IOException if the source cannot be opened
     */
    Reader openReader() throws IOException;

    /**
     * Gets the length of the source
     * @return Length of the source
     */
    long getLength();
}
