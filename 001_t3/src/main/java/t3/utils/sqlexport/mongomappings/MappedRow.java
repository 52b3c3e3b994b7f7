package t3.utils.sqlexport.mongomappings;

import t3.utils.sqlexport.model.SqlCell;
import t3.utils.sqlexport.model.SqlRow;

/**
 * A row being filled, with the mapping it belongs to and the row of the parent object.
 */
final class MappedRow {
    final SqlRow row;
    final FieldMapping mapping;
    final MappedRow parent;

    MappedRow(SqlRow row, FieldMapping mapping, MappedRow parent) {
        this.row = row;
        this.mapping = mapping;
        this.parent = parent;
    }

    /** The row of the given mapping among this row and the rows above it, or null. */
    MappedRow rowOf(FieldMapping tableMapping) {
        for (MappedRow r = this; r != null; r = r.parent) {
            // Matched by identity, nearest first, so an inner row of the same mapping hides the
            // outer ones.
            if (r.mapping == tableMapping) {
                return r;
            }
        }
        return null;
    }

    /**
     * Null when the row has no primary key cell; callers check before using it.
     */
    SqlCell key() {
        return row.getPrimaryKeyCell();
    }
}
