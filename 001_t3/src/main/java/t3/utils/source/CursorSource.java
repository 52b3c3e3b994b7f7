/*
 * Wraps one MongoDB cursor as a dataset source. Every reader it creates pulls from the same
 * cursor, no size is computed, and closing the source closes the cursor.
 */
package t3.utils.source;

import com.mongodb.client.MongoCursor;

import org.pmw.tinylog.Logger;

import t3.utils.jsonio.ExportException;

/**
 * Represents a cursor that has been returned from a MongoDB driver call.
 */
public final class CursorSource implements DatasetTask {

    final MongoCursor cursor;

    public CursorSource(MongoCursor cursor) {
        this.cursor = cursor;
    }

    @Override
    public TaskHandle createReader() {
        return new CursorReader(this);
    }

    @Override
    public long estimateSize() {
        // No count is attempted. The value is the same as TransferRunner's initial totalSize.
        return -2L;
    }

    @Override
    public void close() {
        try {
            Logger.debug("Closing export cursor");
            this.cursor.close();
        } catch (Exception ex) {
            // Any failure while closing is rethrown as ExportException, with the original
            // exception as its cause.
            throw new ExportException("Couldn't properly close export cursor", ex);
        }
    }

    @Override
    public String getDisplayString() {
        return "Cursor";
    }

}
