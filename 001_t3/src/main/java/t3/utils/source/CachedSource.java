package t3.utils.source;

import com.mongodb.client.MongoCursor;

import java.util.List;

import org.pmw.tinylog.Logger;

import t3.utils.jsonio.ExportException;

/**
 * Represents cached documents followed by an optional cursor.
 */
public class CachedSource implements DatasetTask {

    /**
     * Cached items are cast to RootDocument by the reader. The cursor may be null when every document
     * is cached.
     */
    final List cachedDocuments;
    final MongoCursor cursor;

    public CachedSource(List cachedDocuments, MongoCursor cursor) {
        this.cachedDocuments = cachedDocuments;
        this.cursor = cursor;
    }

    @Override
    public TaskHandle createReader() {
        return new CachedReader(this);
    }

    @Override
    public long estimateSize() {
        return -2L;
    }

    @Override
    public void close() throws ExportException {
        // A null cursor means there is nothing to close.
        if (this.cursor == null) {
            return;
        }

        try {
            Logger.debug("Closing export cursor");
            this.cursor.close();
        } catch (Exception ex) {
            throw new ExportException("Couldn't properly close export cursor", ex);
        }
    }

    @Override
    public String getDisplayString() {
        return "Cached documents and cursor";
    }

}
