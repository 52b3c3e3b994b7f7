package t3.utils.export.sqlimport;

import java.util.ArrayList;
import java.util.List;

import app.utils.document.FieldType;
import app.veltavio.SchemaUtils;
import t3.veltavio.schema.Column;
import t3.veltavio.schema.Table;
import t3.veltavio.settings.ExtendedFieldInfo;

/**
 * The column rows of a source table.
 */
final class ColumnModel {

    private final List<ColumnRow> columns;

    /**
     * The list is kept as given, and getColumns returns that same list.
     */
    private ColumnModel(List<ColumnRow> columns) {
        this.columns = columns;
    }

    List<ColumnRow> getColumns() {
        return columns;
    }

    /**
     * Every column is included, as a field of its own name and the type matching its SQL type.
     */
    static ColumnModel fromTable(Table table) {
        List<ColumnRow> rows = new ArrayList<>();
        for (Column column : (List<Column>) table.getColumns()) {
            rows.add(new SqlColumnRow(column, column.getName(), defaultType(column), true));
        }
        return new ColumnModel(rows);
    }

    /**
     * Columns named in the saved fields are included with the saved field name and type; all other
     * columns are left out.
     */
    static ColumnModel fromTable(Table table, List savedFields) {
        List<ColumnRow> rows = new ArrayList<>();
        for (Column column : (List<Column>) table.getColumns()) {
            ExtendedFieldInfo saved = null;
            for (ExtendedFieldInfo field : (List<ExtendedFieldInfo>) savedFields) {
                // The saved label is compared with the column name exactly, and the first match
                // wins.
                if (column.getName().equals(field.getLabel())) {
                    saved = field;
                    break;
                }
            }
            // With an empty savedFields every column is left out.
            if (saved != null) {
                rows.add(new SqlColumnRow(column, saved.getFieldName(), saved.getFieldType(), true));
            } else {
                // Unmatched columns still get a default name and type, so including them later
                // needs no other setup.
                rows.add(new SqlColumnRow(column, column.getName(), defaultType(column), false));
            }
        }
        return new ColumnModel(rows);
    }

    private static FieldType defaultType(Column column) {
        // The type is picked from all field types to suit the column's SQL type.
        return SchemaUtils.mapFieldType(column, SchemaUtils.allFieldTypes);
    }
}
