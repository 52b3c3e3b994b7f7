package t3.utils.sqlexport.mongomappings;

import java.util.Map;

import t3.utils.sqlexport.model.ColumnTypes;
import t3.utils.sqlexport.model.ExportField;
import t3.utils.sqlexport.model.SqlColumn;
import t3.utils.sqlexport.model.SqlTable;
import t3.veltavio.tosql.SqlType;
import t3.veltavio.tosql.SqlValue;
import t3.veltavio.tosql.SqlValueConverter;

/**
 * Maps a field to one column of the table of its container; objects and arrays are written as
 * JSON (or text).
 */
public class ColumnFieldMapping extends FieldMapping {

    private String columnName;
    private SqlType columnType;

    public ColumnFieldMapping(ExportField exportField) {
        super(exportField);
    }

    /**
     * The column name; by default the field's path below the mapping whose table holds the
     * column, with '_' for '.', e.g. "address_city" for an embedded object.
     */
    public String getColumnName() {
        // A name that was set always wins over the derived one.
        if (columnName != null) {
            return columnName;
        }
        MappingContainer holder = getTableHolder();
        String path = getPath();
        // The holder's path is stripped only at a '.' boundary. Holder "order" with
        // "order.address.city" gives "address_city", but "orders.x" keeps its prefix and gives
        // "orders_x".
        if (holder != null && path.startsWith(holder.getPath() + ".")) {
            path = path.substring(holder.getPath().length() + 1);
        }
        return path.replace('.', '_');
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
        changed("columnName");
    }

    public String getName() {
        return getColumnName();
    }

    public void setName(String name) {
        setColumnName(name);
    }

    /** The chosen SQL type, else the default one. */
    public SqlType getColumnType() {
        return columnType != null ? columnType : getDefaultColumnType();
    }

    public void setColumnType(SqlType columnType) {
        this.columnType = columnType;
        changed("columnType");
    }

    /** The SQL type the value converter of the relation mapping gives the field's values. */
    public SqlType getDefaultColumnType() {
        RelationMapping set = getMappingSet();
        ExportField field = getExportField();
        if (set == null) {
            // Without a mapping set, the general default applies. A mapping with no export field
            // counts as ANY.
            return MappingBindings.defaultSqlType(field == null ? ColumnTypes.ANY : field.getType(), false);
        }
        // With a set, its value converter decides the type.
        return set.getBindings().getValueConverter().toSqlType(field == null ? ColumnTypes.ANY : field.getType());
    }

    public SqlType getDefaultType() {
        return getDefaultColumnType();
    }

    /** The column built for this mapping by the last schema build, or null. */
    public SqlColumn getField() {
        RelationMapping set = getMappingSet();
        return set == null ? null : set.columnOf(this);
    }

    /** The mapping whose table holds this column: embedded objects put theirs in another's. */
    MappingContainer getTableHolder() {
        MappingContainer container = getParent();
        // Walks up past embedded containers, going to the resolved parent if it is a container,
        // else to the tree parent. Containers without a table of their own must be
        // CollectionFieldMappings, or the cast throws.
        while (container != null && !container.hasOwnTable()) {
            FieldMapping target = ((CollectionFieldMapping) container).getRelationship().getResolvedParent();
            container = target instanceof MappingContainer ? (MappingContainer) target : container.getParent();
        }
        // null when no container above has a table of its own.
        return container;
    }

    @Override
    void buildSchema(SchemaBuild build, SqlTable table) {
        // Keyed by mapping. map() and getField read the column back from here.
        build.columns.put(this, build.addColumn(table, getColumnName(), getColumnType()));
    }

    @Override
    void map(RowBuild build, Object value, MappedRow row) {
        SqlColumn column = build.schema.columns.get(this);
        // Converted to the built column's type, not to getColumnType as it is now.
        SqlValue converted = SqlValueConverter.convert(column.getSqlType(), value);
        // A value that fails conversion is logged and written as NULL. A null value is written as
        // NULL without a log entry.
        if (value != null && converted.getValue() == null) {
            build.log("The value " + value + " does not fit " + column + " (" + column.getSqlType() + "); it is left NULL.");
        }
        build.put(row.row, column, converted);
    }

    @Override
    FieldMapping copy() {
        ColumnFieldMapping copy = new ColumnFieldMapping(getExportField());
        copyInto(copy);
        copy.columnName = columnName;
        copy.columnType = columnType;
        return copy;
    }

    @Override
    Map<String, Object> toMap() {
        Map<String, Object> map = super.toMap();
        map.put("columnName", columnName);
        // Stored by enum name. readMap uses valueOf, so renaming a constant breaks maps that are
        // already stored.
        map.put("columnType", columnType == null ? null : columnType.name());
        return map;
    }

    @Override
    void readMap(Map<String, Object> map) {
        super.readMap(map);
        columnName = (String) map.get("columnName");
        // An unknown type name makes valueOf throw IllegalArgumentException.
        columnType = map.get("columnType") == null ? null : SqlType.valueOf((String) map.get("columnType"));
    }
}
