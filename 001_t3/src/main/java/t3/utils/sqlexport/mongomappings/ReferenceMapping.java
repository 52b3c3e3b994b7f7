/*
 * Maps a field to a foreign key column when its relationship names a target mapping whose table
 * has a primary key, and otherwise to a plain column, as ColumnFieldMapping does. The schema step
 * defers its decision until every table exists. map then picks the path by the kind of column that
 * was actually built. Copies and stored forms carry the relationship through toMap and readMap.
 */
package t3.utils.sqlexport.mongomappings;

import java.util.Map;

import t3.utils.sqlexport.model.ExportField;
import t3.utils.sqlexport.model.ForeignKeyColumn;
import t3.utils.sqlexport.model.SqlCell;
import t3.utils.sqlexport.model.SqlColumn;
import t3.utils.sqlexport.model.SqlTable;
import t3.veltavio.tosql.SqlValueConverter;

/**
 * Maps a field holding the key of another mapping's row (e.g. the _id of the document an array
 * element belongs to) to a foreign key column referring to that mapping's table. Without a
 * resolved target it is a plain column.
 */
public class ReferenceMapping extends ColumnFieldMapping {

    private ReferenceRelationship relationship;

    public ReferenceMapping(ExportField exportField) {
        super(exportField);
        // The relationship is set here so buildSchema, map and toMap have one to read.
        setRelationship(new ReferenceRelationship());
    }

    @Override
    public ReferenceRelationship getRelationship() {
        return relationship;
    }

    public void setRelationship(ReferenceRelationship relationship) {
        this.relationship = relationship;
        relationship.setOwner(this);
        changed("relationship");
    }

    @Override
    void buildSchema(SchemaBuild build, SqlTable table) {
        // With no target, the column is built at once like a plain column.
        if (relationship.getTargetMapping() == null) {
            super.buildSchema(build, table);
            return;
        }
        // The referenced table may be built later: the column is added when all tables exist.
        build.deferred.add(() -> {
            SqlTable referenced = build.tables.get(relationship.getTargetMapping());
            // The target has no table in this build, or its table has no key, so the column falls
            // back to a plain one of getColumnType.
            if (referenced == null || referenced.getPrimaryKey() == null) {
                super.buildSchema(build, table);
            } else {
                // The column is stored in build.columns so that map finds it and takes the
                // foreign-key branch.
                build.columns.put(this, table.addColumn(
                        new ForeignKeyColumn(table, build.columnName(getColumnName()), referenced.getPrimaryKey())));
            }
        });
    }

    @Override
    void map(RowBuild build, Object value, MappedRow row) {
        SqlColumn column = build.schema.columns.get(this);
        // The schema built a plain column, either with no target or as the deferred fallback.
        if (!(column instanceof ForeignKeyColumn)) {
            super.map(build, value, row);
        } else if (value != null) {
            SqlColumn key = ((ForeignKeyColumn) column).getReferencedColumn();
            // The value is converted to the type of the referenced key column, not to this
            // column's type.
            build.addReference(row.row, column, new SqlCell(key, SqlValueConverter.convert(key.getSqlType(), value)));
        }
    }

    @Override
    FieldMapping copy() {
        ReferenceMapping copy = new ReferenceMapping(getExportField());
        // The copy comes from a round trip through the stored form, so it gets the column name,
        // type and relationship but no parent.
        copy.readMap(toMap());
        return copy;
    }

    @Override
    Map<String, Object> toMap() {
        Map<String, Object> map = super.toMap();
        map.put("relationship", relationship.toMap());
        return map;
    }

    @Override
    @SuppressWarnings("unchecked")
    void readMap(Map<String, Object> map) {
        super.readMap(map);
        Map<String, Object> relationshipMap = (Map<String, Object>) map.get("relationship");
        if (relationshipMap != null) {
            // A stored relationship replaces the default one created by the constructor.
            setRelationship((ReferenceRelationship) CollectionMapping.fromMap(relationshipMap));
        }
    }
}
