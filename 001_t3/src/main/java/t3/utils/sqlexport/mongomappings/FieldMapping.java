package t3.utils.sqlexport.mongomappings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import t3.utils.sqlexport.model.ExportField;
import t3.utils.sqlexport.model.SqlTable;

/**
 * How one field of the source documents is mapped to SQL: to a column, to rows of another table
 * or to a reference to another mapping's row.
 */
public abstract class FieldMapping {

    private MappingContainer parent;
    private ExportField exportField;
    private String fieldName;
    private boolean hidden;

    protected FieldMapping(ExportField exportField) {
        this.exportField = exportField;
        // This is only the initial name: add() and readMap overwrite it with the key the mapping
        // is stored under.
        this.fieldName = exportField == null ? null : exportField.getName();
    }

    public MappingContainer getParent() {
        return parent;
    }

    public void setParent(MappingContainer parent) {
        this.parent = parent;
    }

    public ExportField getExportField() {
        return exportField;
    }

    /** The name of the mapped field in its parent document. */
    public String getFieldName() {
        return fieldName;
    }

    void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    /** A hidden mapping is kept but neither shown nor exported. */
    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
        changed("hidden");
    }

    /** The relationship giving the table of this field's values, or null for a plain column. */
    public CollectionMapping getRelationship() {
        return null;
    }

    /** The relation mapping this mapping belongs to, or null when not attached. */
    public RelationMapping getMappingSet() {
        FieldMapping mapping = this;
        // Only a RelationMapping at the top counts, so a detached subtree gives null and its
        // changes reach no listener.
        while (mapping.getParent() != null) {
            mapping = mapping.getParent();
        }
        return mapping instanceof RelationMapping ? (RelationMapping) mapping : null;
    }

    /** Same as {@link #getMappingSet()}. */
    public RelationMapping getMapping() {
        return getMappingSet();
    }

    /** The nearest container above this mapping whose values go to a table of its own. */
    public MappingContainer getParentMapping() {
        MappingContainer container = parent;
        // Null when no container above has a table of its own.
        while (container != null && !container.hasOwnTable()) {
            container = container.getParent();
        }
        return container;
    }

    /** The dotted path of this mapping's field from the root, e.g. "orders.items". */
    public String getPath() {
        List<String> names = new ArrayList<>();
        // Includes this mapping and the root, whose field name is the relation mapping's name, so
        // the result starts with that name.
        for (FieldMapping m = this; m != null; m = m.getParent()) {
            names.add(m.getFieldName());
        }
        Collections.reverse(names);
        return String.join(".", names);
    }

    /** Tells the listeners of the relation mapping about a change of this mapping. */
    protected void changed(String change) {
        RelationMapping set = getMappingSet();
        if (set != null) {
            set.fireChanged(this, change);
        }
    }

    /** Adds the columns and tables this mapping needs to the table of its container. */
    abstract void buildSchema(SchemaBuild build, SqlTable table);

    /** Puts the value of the field into the row of its container. */
    abstract void map(RowBuild build, Object value, MappedRow row);

    /** A copy, detached from any parent. */
    abstract FieldMapping copy();

    Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        // forClass throws for a class with no mapping type, so every concrete subclass needs a
        // MongoMappingType entry.
        map.put("type", MongoMappingType.forClass(getClass()).name());
        map.put("field", fieldName);
        map.put("hidden", hidden);
        if (exportField != null) {
            // Stored only with a source field. When reading, a missing fieldType becomes ANY and a
            // missing virtual flag becomes false.
            map.put("fieldType", exportField.getType().getName());
            map.put("virtual", exportField.isVirtual());
        }
        return map;
    }

    void readMap(Map<String, Object> map) {
        // A missing or non-Boolean "hidden" reads as false.
        hidden = Boolean.TRUE.equals(map.get("hidden"));
        fieldName = (String) map.get("field");
    }

    /**
     * Parent and source field are not copied; the caller attaches the copy.
     */
    void copyInto(FieldMapping copy) {
        copy.fieldName = fieldName;
        copy.hidden = hidden;
    }

    @Override
    public String toString() {
        return getPath();
    }
}
