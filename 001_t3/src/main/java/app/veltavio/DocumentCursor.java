/*
 * Wraps a ResultCursor as an iterator and a stream of documents. Each next() call converts one row
 * with a fresh DocumentConverter, using the same options and field list. Closing the cursor, or a
 * stream obtained from it, closes the underlying result cursor.
 */
package app.veltavio;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.pmw.tinylog.Logger;

import t3.veltavio.jdbc.ConnectionContext;
import t3.veltavio.connection.ResultCursor;
import t3.utils.export.errors.ExportConfigException;
import t3.utils.jsonio.ExportException;
import app.utils.document.RootDocument;

/**
 * Iterates result rows and converts each one into a RootDocument.
 */
public class DocumentCursor implements AutoCloseable, Iterator<Object> {

    private final ResultCursor resultSet;
    private final ReadOptions options;
    private final List selectedFields;
    private final ConnectionContext context;

    public DocumentCursor(ConnectionContext context, ResultCursor resultSet, ReadOptions options, List selectedFields) {
        this.context = context;
        this.resultSet = Objects.requireNonNull(resultSet);
        this.options = Objects.requireNonNull(options);
        // The field list is copied, so later changes by the caller do not affect rows read
        // afterward; a null cursor, option set or list fails here rather than on the first row.
        this.selectedFields = new ArrayList(Objects.requireNonNull(selectedFields));
    }

    public long getEstimatedSize() {
        return -2;
    }

    @Override
    public boolean hasNext() {
        return resultSet.hasNext();
    }

    /**
     * A config error is thrown as an ExportException with its message, and any other export error
     * is thrown as it is, so the row is not lost silently.
     */
    public RootDocument nextDocument() {
        try {
            // A new converter per row holds only the context, so nothing carries over between
            // rows.
            return new DocumentConverter(context).convertRows(resultSet.nextRow(), options, selectedFields);
        } catch (ExportConfigException ex) {
            Logger.debug(ex);
            throw new ExportException(ex.getMessage(), ex);
        } catch (ExportException ex) {
            Logger.debug(ex);
            throw ex;
        }
    }

    @Override
    public void close() {
        resultSet.close();
    }

    /**
     * The stream is sequential and ordered. Closing it, for example with try-with-resources,
     * releases the result cursor, and a failure while closing is logged, not thrown.
     */
    public Stream stream() {
        return StreamSupport.stream(Spliterators.spliteratorUnknownSize(this, Spliterator.ORDERED | Spliterator.IMMUTABLE), false)
                .onClose(() -> {
                    try {
                        close();
                    } catch (Exception ex) {
                        Logger.warn(ex);
                    }
                });
    }

    @Override
    public Object next() {
        return nextDocument();
    }
}
