package t3.utils.sqlexport.mongomappings;

import t3.utils.sqlexport.model.SqlTable;

/**
 * The relationship of an object or array mapping: where the rows of its values go.
 */
public abstract class CollectionRelationship extends CollectionMapping {

    /** The table of the parent row this container's values are linked to. */
    abstract void linkSchema(SchemaBuild build, CollectionFieldMapping mapping, SqlTable parent);

    /** Maps one value of the container, linked to the parent row. */
    abstract void mapValue(RowBuild build, CollectionFieldMapping mapping, Object value, MappedRow parent);
}
