package t3.utils.sqlexport.mongomappings;

import java.util.Map;

import t3.utils.sqlexport.model.ForeignKeyColumn;
import t3.utils.sqlexport.model.SqlColumn;
import t3.utils.sqlexport.model.SqlTable;

/**
 * The object (or each array element) gets a row in a table of its own holding a foreign key to
 * the parent row.
 */
public class ChildForeignKeyMapping extends CollectionRelationship {

    private String foreignKeyName;

    /**
     * The name of the foreign key column in the new table; by default the parent table's name
     * + "_id". The root's table has no parent, so its name is empty.
     */
    public String getForeignKeyName() {
        // A name that was set always wins. Without a name and an owner, this returns null.
        if (foreignKeyName == null && getOwner() != null) {
            FieldMapping parent = getOwner().getParentMapping();
            if (parent instanceof CollectionFieldMapping) {
                // For example, a parent table "orders" gives "orders_id".
                return ((CollectionFieldMapping) parent).getRelationship().getTableName() + "_id";
            }
            return "";
        }
        return foreignKeyName;
    }

    public void setForeignKeyName(String foreignKeyName) {
        this.foreignKeyName = foreignKeyName;
        changed("foreignKeyName");
    }

    @Override
    boolean createsTable() {
        return true;
    }

    @Override
    void linkSchema(SchemaBuild build, CollectionFieldMapping mapping, SqlTable parent) {
        // The link column is added before the table's own columns. The parent's key exists
        // already, because buildTable finishes the key before building child tables.
        mapping.buildTable(build, table -> build.columns.put(mapping, table.addColumn(
                new ForeignKeyColumn(table, build.columnName(getForeignKeyName()), parent.getPrimaryKey()))));
    }

    @Override
    void mapValue(RowBuild build, CollectionFieldMapping mapping, Object value, MappedRow parent) {
        mapping.mapRows(build, value, parent, row -> linkRow(build, mapping, row, parent));
    }

    /** Links a new row to the parent row. */
    void linkRow(RowBuild build, CollectionFieldMapping mapping, MappedRow row, MappedRow parent) {
        // A parent row without a key leaves the foreign key cell unset.
        if (parent.key() != null) {
            SqlColumn column = build.schema.columns.get(mapping);
            build.put(row.row, column, parent.key().getSqlValue());
        }
    }

    @Override
    Map<String, Object> toMap() {
        Map<String, Object> map = super.toMap();
        // The stored value is the field, not the default, so a derived name follows later renames
        // of the parent table.
        map.put("foreignKeyName", foreignKeyName);
        return map;
    }

    @Override
    void readMap(Map<String, Object> map) {
        super.readMap(map);
        foreignKeyName = (String) map.get("foreignKeyName");
    }
}
