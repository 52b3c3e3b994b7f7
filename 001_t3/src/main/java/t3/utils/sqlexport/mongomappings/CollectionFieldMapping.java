package t3.utils.sqlexport.mongomappings;

import java.util.Map;
import java.util.function.Consumer;

import t3.utils.sqlexport.model.ExportField;
import t3.utils.sqlexport.model.SqlTable;

/**
 * Maps an object field: its relationship tells whether its fields go to a table of its own,
 * linked to the parent row by a foreign key, or into the table of a parent mapping.
 */
public class CollectionFieldMapping extends MappingContainer {

    private CollectionRelationship relationship;

    public CollectionFieldMapping(ExportField exportField) {
        super(exportField);
        // By default the fields are embedded in a parent's table. setOwner links the relationship
        // back so it can derive its names.
        relationship = new ParentForeignKeyMapping();
        relationship.setOwner(this);
    }

    @Override
    public CollectionRelationship getRelationship() {
        return relationship;
    }

    public void setRelationship(CollectionRelationship relationship) {
        this.relationship = relationship;
        // Every relationship set here gets this mapping as its owner.
        relationship.setOwner(this);
        changed("relationship");
    }

    @Override
    boolean hasOwnTable() {
        return relationship.createsTable();
    }

    /**
     * Builds the table of this mapping with its columns and the tables below it; the key comes
     * before the tables below, which may refer to it.
     */
    SqlTable buildTable(SchemaBuild build, Consumer<SqlTable> linkToParent) {
        SqlTable table = build.createTable(this);
        linkToParent.accept(table);
        // Plain fields first, so their columns follow the link column and come before the key.
        for (FieldMapping child : inMappingOrder()) {
            if (!(child instanceof MappingContainer)) {
                child.buildSchema(build, table);
            }
        }
        // The key is finished before the child tables are built, because their foreign keys refer
        // to it.
        build.finishKey(this, table);
        for (FieldMapping child : inMappingOrder()) {
            if (child instanceof MappingContainer) {
                child.buildSchema(build, table);
            }
        }
        return table;
    }

    /**
     * Maps a value to a new row of this mapping's own table, linked to the parent row.
     *
     * @return the last row made, or null if none
     */
    MappedRow mapRows(RowBuild build, Object value, MappedRow parent, Consumer<MappedRow> linkToParent) {
        MappedRow row = build.newRow(this, parent);
        // Linked before the children are mapped, so the foreign key cell is the first cell in the
        // row.
        linkToParent.accept(row);
        mapChildren(build, value, row);
        return row;
    }

    @Override
    void buildSchema(SchemaBuild build, SqlTable table) {
        relationship.linkSchema(build, this, table);
    }

    @Override
    void map(RowBuild build, Object value, MappedRow row) {
        // A null value gives no row and no link.
        if (value != null) {
            relationship.mapValue(build, this, value, row);
        }
    }

    @Override
    FieldMapping copy() {
        CollectionFieldMapping copy = new CollectionFieldMapping(getExportField());
        copyInto(copy);
        return copy;
    }

    @Override
    void copyInto(FieldMapping copy) {
        super.copyInto(copy);
        ((CollectionFieldMapping) copy).setRelationship((CollectionRelationship) relationship.copy());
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
        // A stored map without a relationship keeps the default set in the constructor.
        if (relationshipMap != null) {
            setRelationship((CollectionRelationship) CollectionMapping.fromMap(relationshipMap));
        }
    }
}
