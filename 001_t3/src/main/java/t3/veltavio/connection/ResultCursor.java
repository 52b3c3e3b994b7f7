/*
 * Wraps a JDBC statement and result set as a one-pass iterator of Row objects. The constructor
 * reads the column metadata once. hasNext advances the result set lazily and remembers that a
 * fetched row is waiting, nextRow consumes that row, and readAll drains the rest. SQL errors while
 * reading surface as DatabaseException, and closing the cursor closes the result set before the
 * statement.
 */
package t3.veltavio.connection;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.pmw.tinylog.Logger;

import app.veltavio.DatabaseException;
import t3.veltavio.jdbc.SqlConnection;
import t3.veltavio.schema.Column;
import t3.veltavio.schema.Row;
import t3.veltavio.schema.JdbcType;
import t3.veltavio.schema.Value;

/**
 * Reads the rows of a query result one at a time. Closing the cursor closes the result set and its
 * statement.
 */
public class ResultCursor implements AutoCloseable {

    private final SqlConnection connection;
    private final Statement statement;
    private final ResultSet resultSet;
    /**
     * Filled in column order, with columnNames holding the same names at the same indexes; each
     * Row is keyed by these names.
     */
    private final List<Column> columns = new ArrayList<>();
    private final List<String> columnNames = new ArrayList<>();
    /** Whether the result set stands on a row that nextRow has not returned yet. */
    private boolean rowPending;
    /**
     * Set once next() returns false, so next() is not called again past the end.
     */
    private boolean exhausted;

    public ResultCursor(SqlConnection connection, Statement statement, ResultSet resultSet) throws SQLException {
        this.connection = connection;
        this.statement = statement;
        this.resultSet = resultSet;
        ResultSetMetaData meta = resultSet.getMetaData();
        for (int i = 1; i <= meta.getColumnCount(); i++) {
            // The label is used, so an alias given in the query becomes the column name.
            Column column = new Column(meta.getColumnLabel(i), JdbcType.byCode(meta.getColumnType(i)),
                    meta.getColumnTypeName(i), meta.getPrecision(i));
            columns.add(column);
            columnNames.add(column.getName());
        }
    }

    public SqlConnection getConnection() {
        return connection;
    }

    public List<Column> getColumns() {
        return columns;
    }

    public boolean hasNext() {
        // Repeated hasNext calls before a nextRow fetch only once, because a pending row skips
        // next().
        if (!rowPending && !exhausted) {
            try {
                rowPending = resultSet.next();
                exhausted = !rowPending;
            } catch (SQLException ex) {
                throw new DatabaseException("Read result row", "", ex);
            }
        }
        return rowPending;
    }

    /**
     * @throws java.util.NoSuchElementException when there is no further row
     */
    public Row nextRow() {
        if (!hasNext()) {
            throw new java.util.NoSuchElementException();
        }
        rowPending = false;
        try {
            Row row = new Row(columnNames);
            for (int i = 0; i < columns.size(); i++) {
                Object value = resultSet.getObject(i + 1);
                // A value counts as null when getObject gave null or wasNull reports SQL NULL for
                // the column just read.
                row.setValue(columnNames.get(i), new Value(columns.get(i), value, value == null || resultSet.wasNull()));
            }
            return row;
        } catch (SQLException ex) {
            throw new DatabaseException("Read result row", "", ex);
        }
    }

    /**
     * The rows not read yet.
     */
    public List<Row> readAll() {
        List<Row> rows = new ArrayList<>();
        while (hasNext()) {
            rows.add(nextRow());
        }
        return rows;
    }

    @Override
    public void close() {
        try {
            // Each close has its own try, so a failure closing the result set is logged and the
            // statement is still closed.
            resultSet.close();
        } catch (SQLException ex) {
            Logger.warn(ex);
        }
        try {
            statement.close();
        } catch (SQLException ex) {
            Logger.warn(ex);
        }
    }
}
