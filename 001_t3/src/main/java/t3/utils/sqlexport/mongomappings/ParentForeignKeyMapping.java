package t3.utils.sqlexport.mongomappings;

import java.util.Map;

import t3.utils.sqlexport.model.ForeignKeyColumn;
import t3.utils.sqlexport.model.SqlColumn;
import t3.utils.sqlexport.model.SqlTable;

/**
 * The object gets a row in a table of its own; the parent row holds a foreign key to it.
 */
public class ParentForeignKeyMapping extends CollectionRelationship {

    private String foreignKeyName;

    /** The name of the foreign key column in the parent table; by default the table name + "_id". */
    public String getForeignKeyName() {
        // Derived while no name is set. For example, table "orders" gives "orders_id". Null when
        // both are unset.
        if (foreignKeyName == null && getTableName() != null) {
            return getTableName() + "_id";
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
        // The child table is built first so its primary key exists for the foreign key below.
        SqlTable table = mapping.buildTable(build, t -> { });
        // The key column goes into the parent table; its name passes through build.columnName.
        build.columns.put(mapping, parent.addColumn(
                new ForeignKeyColumn(parent, build.columnName(getForeignKeyName()), table.getPrimaryKey())));
    }

    @Override
    void mapValue(RowBuild build, CollectionFieldMapping mapping, Object value, MappedRow parent) {
        MappedRow row = mapping.mapRows(build, value, parent, r -> { });
        // If no row or no key was produced, the parent's column is left unset.
        if (row != null && row.key() != null) {
            SqlColumn column = build.schema.columns.get(mapping);
            build.put(parent.row, column, row.key().getSqlValue());
        }
    }

    @Override
    Map<String, Object> toMap() {
        Map<String, Object> map = super.toMap();
        // Only an explicit name is stored, so a derived name follows the table name after
        // reloading.
        map.put("foreignKeyName", foreignKeyName);
        return map;
    }

    @Override
    void readMap(Map<String, Object> map) {
        super.readMap(map);
        foreignKeyName = (String) map.get("foreignKeyName");
    }
}
