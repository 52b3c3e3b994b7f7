package t3.utils.sqlexport.mongomappings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import t3.utils.sqlexport.format.SqlFormatBinding;
import t3.utils.sqlexport.model.ExportSource;
import t3.utils.sqlexport.model.SqlColumn;
import t3.utils.sqlexport.model.SqlTable;
import t3.veltavio.tosql.SqlType;

/**
 * The tables and columns built from a relation mapping, by mapping.
 */
final class SchemaBuild {
    final ExportSource source;
    final MappingBindings bindings;
    /**
     * Only mappings with a table of their own have an entry here.
     */
    final Map<FieldMapping, SqlTable> tables = new HashMap<>();
    final Map<FieldMapping, SqlColumn> columns = new HashMap<>();
    final Map<ArrayRowsMapping, SqlColumn> indexColumns = new HashMap<>();
    /** Steps that need every table, e.g. foreign keys to referenced mappings. */
    final List<Runnable> deferred = new ArrayList<>();

    /**
     * @param previous the tables built before; they are built again into the same source while it
     *        has the current format binding, so statement builders made for it stay valid
     */
    SchemaBuild(MappingBindings bindings, SchemaBuild previous) {
        this.bindings = bindings;
        // The format binding is compared by identity: an equal but different binding gets a new
        // source.
        if (previous != null && previous.source.getSettings() == bindings.getSqlFormatBinding()) {
            // Cleared first so tables of the previous build do not stay in the reused source.
            previous.source.clear();
            this.source = previous.source;
        } else {
            this.source = new ExportSource(bindings.getSqlFormatBinding());
        }
    }

    /** A table for a mapping with its own table; a value key column comes first. */
    SqlTable createTable(CollectionFieldMapping mapping) {
        CollectionMapping relationship = mapping.getRelationship();
        SqlFormatBinding format = bindings.getSqlFormatBinding();
        SqlTable table = source.addTable(identifier(relationship.getTableName(), format.getMaxTableNameLength()));
        // Stored at once so columns and keys built later find the table of the mapping.
        tables.put(mapping, table);
        PrimaryKeyMapping key = relationship.getPrimaryKeyMapping();
        // INT64 holds the numbers RowBuild counts for value keys.
        if (key instanceof ValuePrimaryKeyMapping) {
            table.setPrimaryKey(addColumn(table, key.getKeyName(), SqlType.INT64));
        }
        return table;
    }

    /** Makes the column of a referenced field the table's key, once the columns are built. */
    void finishKey(CollectionFieldMapping mapping, SqlTable table) {
        // Call only after the columns of the mapping are built. A key field without a column
        // throws.
        PrimaryKeyMapping key = mapping.getRelationship().getPrimaryKeyMapping();
        if (key instanceof ReferencePrimaryKeyMapping) {
            ColumnFieldMapping column = ((ReferencePrimaryKeyMapping) key).getColumnMapping();
            SqlColumn sqlColumn = column == null ? null : columns.get(column);
            if (sqlColumn == null) {
                throw new IllegalStateException("The primary key of table " + table.getName() + " refers to field '"
                        + ((ReferencePrimaryKeyMapping) key).getReferencedField() + "', which is not mapped to a column.");
            }
            table.setPrimaryKey(sqlColumn);
        }
    }

    SqlColumn addColumn(SqlTable table, String name, SqlType type) {
        return table.addColumn(new SqlColumn(table, identifier(name, bindings.getSqlFormatBinding().getMaxColumnNameLength()), type));
    }

    /** A name as the target database takes it: cut to its limit, in its letter case. */
    String identifier(String name, int maxLength) {
        SqlFormatBinding format = bindings.getSqlFormatBinding();
        String result = name;
        // A limit of 0 or less means no limit. The cut comes before the case change:
        // "CustomerOrders" with limit 8 and lower case gives "customer".
        if (maxLength > 0 && result.length() > maxLength) {
            result = result.substring(0, maxLength);
        }
        // Lower case is checked first, so it wins if both are set.
        if (format.isLowerCaseIdentifiers()) {
            result = result.toLowerCase(Locale.ROOT);
        } else if (format.isUpperCaseIdentifiers()) {
            result = result.toUpperCase(Locale.ROOT);
        }
        return result;
    }

    String columnName(String name) {
        return identifier(name, bindings.getSqlFormatBinding().getMaxColumnNameLength());
    }
}
