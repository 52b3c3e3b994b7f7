package t3.utils.sqlexport.mongomappings;

import t3.utils.sqlexport.model.SqlTable;

/**
 * The fields of the object become columns of the table of a parent mapping (by default the
 * nearest one with a table of its own).
 */
public class EmbeddedMapping extends CollectionRelationship {

    @Override
    boolean createsTable() {
        return false;
    }

    /**
     * The resolved parent wins. Otherwise the holder is the nearest container above with a table
     * of its own.
     */
    private FieldMapping holder(CollectionFieldMapping mapping) {
        FieldMapping parent = getResolvedParent();
        return parent != null ? parent : mapping.getParentMapping();
    }

    @Override
    void linkSchema(SchemaBuild build, CollectionFieldMapping mapping, SqlTable parent) {
        SqlTable table = build.tables.get(holder(mapping));
        // If the holder has no table in this build yet, the fields go to the table passed in.
        build.tables.put(mapping, table != null ? table : parent);
        mapping.buildChildren(build, table != null ? table : parent);
    }

    @Override
    void mapValue(RowBuild build, CollectionFieldMapping mapping, Object value, MappedRow parent) {
        MappedRow row = parent.rowOf(holder(mapping));
        // The new row shares the holder's SqlRow, so the fields land there. Its parent chain stays
        // intact, so rowOf still finds the rows above.
        mapping.mapChildren(build, value, new MappedRow((row != null ? row : parent).row, mapping, parent));
    }
}
