/*
 * Gathers the rows one document yields into a RecordMapping: newRow registers each row and numbers
 * value keys, put fills cells, addReference queues foreign-key cells, and finish, called last,
 * sets them once every row exists. The key counters are the caller's map, so numbering carries on
 * across documents.
 */
package t3.utils.sqlexport.mongomappings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import t3.utils.sqlexport.model.RecordMapping;
import t3.utils.sqlexport.model.SqlCell;
import t3.utils.sqlexport.model.SqlColumn;
import t3.utils.sqlexport.model.SqlRow;
import t3.utils.sqlexport.model.SqlTable;
import t3.veltavio.tosql.SqlType;
import t3.veltavio.tosql.SqlValue;

/**
 * The rows one source document is mapped to while they are built.
 */
final class RowBuild {
    final SchemaBuild schema;
    final RecordMapping record = new RecordMapping();
    /**
     * One-element arrays serve as mutable per-table counters.
     */
    private final Map<SqlTable, long[]> keyCounters;
    private final SqlRecordSession session;
    private final Object documentId;
    /** Reference cells, set once every row of the document exists. */
    private final List<Object[]> references = new ArrayList<>();

    RowBuild(SchemaBuild schema, Map<SqlTable, long[]> keyCounters, SqlRecordSession session, Object documentId) {
        this.schema = schema;
        this.keyCounters = keyCounters;
        this.session = session;
        this.documentId = documentId;
    }

    /** A new row of the mapping's table; a value key gets the table's next number. */
    MappedRow newRow(CollectionFieldMapping mapping, MappedRow parent) {
        SqlTable table = schema.tables.get(mapping);
        SqlRow row = new SqlRow(table);
        if (mapping.getRelationship().getPrimaryKeyMapping() instanceof ValuePrimaryKeyMapping) {
            // A new counter starts at 0 and is pre-incremented: the first row of a table gets 1,
            // the next 2, continuing from earlier documents that used the same map.
            long[] counter = keyCounters.computeIfAbsent(table, t -> new long[1]);
            row.put(new SqlCell(table.getPrimaryKey(), new SqlValue(SqlType.INT64, ++counter[0])));
        }
        record.rowsOf(table).add(row);
        return new MappedRow(row, mapping, parent);
    }

    void put(SqlRow row, SqlColumn column, SqlValue value) {
        // A null value adds no cell, so the row has nothing for that column.
        if (value.getValue() != null) {
            row.put(new SqlCell(column, value));
        }
    }

    void addReference(SqlRow row, SqlColumn column, SqlCell key) {
        references.add(new Object[] { row, column, key });
    }

    /** Sets the reference cells whose rows exist; the others stay NULL. */
    RecordMapping finish() {
        for (Object[] reference : references) {
            SqlColumn column = (SqlColumn) reference[1];
            SqlCell key = (SqlCell) reference[2];
            // Assumes every queued column is a ForeignKeyColumn; only this document's record is
            // searched for the key, so a matching row must come from the same document.
            SqlTable referenced = ((t3.utils.sqlexport.model.ForeignKeyColumn) column).getReferencedTable();
            if (record.getTableMappings().containsKey(referenced)
                    && record.getTableMappings().get(referenced).findRow(key) != null) {
                ((SqlRow) reference[0]).put(new SqlCell(column, key.getSqlValue()));
            } else {
                log("No row of table " + referenced.getName() + " has the key " + key + "; " + column + " is left NULL.");
            }
        }
        return record;
    }

    void log(String message) {
        if (session != null) {
            // Locks the log as Log asks of callers writing from several threads; with no session
            // the message is dropped.
            synchronized (session.getLog()) {
                session.getLog().info("{ _id: " + documentId + " } " + message);
            }
        }
    }
}
