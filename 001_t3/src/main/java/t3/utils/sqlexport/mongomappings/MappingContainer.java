package t3.utils.sqlexport.mongomappings;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;

import t3.utils.sqlexport.model.ExportField;
import t3.utils.sqlexport.model.SqlTable;

/**
 * A mapping of a field holding other fields (an object, an array or the document itself); it
 * holds the mappings of those fields by field name.
 */
public abstract class MappingContainer extends FieldMapping {

    /**
     * Insertion order is kept. It sets the order of toMap and, within each group, the mapping
     * order. Replacing a key keeps its place.
     */
    private final Map<String, FieldMapping> children = new LinkedHashMap<>();
    private LinkType linkType = LinkType.LINK_OBJECTS_ON_PARENT;

    protected MappingContainer(ExportField exportField) {
        super(exportField);
    }

    public List<FieldMapping> getChildren() {
        // A copy, so callers may iterate it while children are added or removed.
        return new ArrayList<>(children.values());
    }

    public FieldMapping getChild(String fieldName) {
        return children.get(fieldName);
    }

    /**
     * Maps the field of the given name with the given mapping, replacing the one it had.
     */
    public void add(String fieldName, FieldMapping mapping) {
        // The key wins over any name the mapping carried.
        mapping.setFieldName(fieldName);
        mapping.setParent(this);
        children.put(fieldName, mapping);
        changed("children");
    }

    public void remove(String fieldName) {
        FieldMapping removed = children.remove(fieldName);
        if (removed != null) {
            removed.setParent(null);
            changed("children");
        }
    }

    public LinkType getLinkType() {
        return linkType;
    }

    /**
     * Sets how objects below are linked and maps the fields of this container's source field
     * again with default mappings of that kind.
     */
    public void setLinkType(LinkType linkType) {
        this.linkType = linkType;
        // Without a source field, only the type is recorded and the existing children stay as they
        // are.
        if (getExportField() != null) {
            createDefaultMappings();
        }
        changed("linkType");
    }

    /** Maps every field of this container's source field with its default mapping. */
    void createDefaultMappings() {
        // Drops every custom mapping of this container and rebuilds from the source field's
        // children.
        children.clear();
        for (ExportField field : getExportField().getChildren()) {
            FieldMapping mapping = MongoMappingType.defaultFor(field).createMongoMapping(field);
            mapping.setFieldName(field.getName());
            mapping.setParent(this);
            children.put(field.getName(), mapping);
            if (mapping instanceof MappingContainer) {
                ((MappingContainer) mapping).linkType = linkType;
                // Array rows keep their own relationship; only object mappings take the link
                // type's kind.
                if (mapping instanceof CollectionFieldMapping && !(mapping instanceof ArrayRowsMapping)) {
                    ((CollectionFieldMapping) mapping).setRelationship(linkType.createRelationship());
                }
                ((MappingContainer) mapping).createDefaultMappings();
            }
        }
    }

    /** Whether the values of this container go to rows of a table of its own. */
    abstract boolean hasOwnTable();

    /** The mappings of plain values first, so a row has its key before rows linked to it. */
    List<FieldMapping> inMappingOrder() {
        // Two passes, with hidden children left out of both. For example, children {a: object, b:
        // column} give [b, a].
        List<FieldMapping> ordered = new ArrayList<>();
        for (FieldMapping child : children.values()) {
            if (!child.isHidden() && !(child instanceof MappingContainer)) {
                ordered.add(child);
            }
        }
        for (FieldMapping child : children.values()) {
            if (!child.isHidden() && child instanceof MappingContainer) {
                ordered.add(child);
            }
        }
        return ordered;
    }

    /** Adds the columns of the child mappings to the given table. */
    void buildChildren(SchemaBuild build, SqlTable table) {
        for (FieldMapping child : inMappingOrder()) {
            child.buildSchema(build, table);
        }
    }

    /** Maps the fields of an object value into the given row. */
    void mapChildren(RowBuild build, Object value, MappedRow row) {
        // Null, arrays and scalars all land here: every child column stays empty and nothing is
        // thrown.
        if (!(value instanceof Map)) {
            build.log("Field " + getPath() + " holds no object; its fields are left empty.");
            return;
        }
        Map<?, ?> object = (Map<?, ?>) value;
        for (FieldMapping child : inMappingOrder()) {
            // A field missing from the object passes null to its mapping.
            child.map(build, object.get(child.getFieldName()), row);
        }
    }

    @Override
    Map<String, Object> toMap() {
        Map<String, Object> map = super.toMap();
        map.put("linkType", linkType.name());
        List<Map<String, Object>> list = new ArrayList<>();
        for (FieldMapping child : children.values()) {
            list.add(child.toMap());
        }
        map.put("children", list);
        return map;
    }

    @Override
    @SuppressWarnings("unchecked")
    void readMap(Map<String, Object> map) {
        super.readMap(map);
        // A missing linkType keeps the default LINK_OBJECTS_ON_PARENT. An unknown name makes
        // valueOf throw IllegalArgumentException.
        if (map.get("linkType") != null) {
            linkType = LinkType.valueOf((String) map.get("linkType"));
        }
        List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("children");
        if (list != null) {
            for (Map<String, Object> childMap : list) {
                // fromMap also adds the new source field to this container's source field, when it
                // has one.
                FieldMapping child = MongoMappingType.fromMap(getExportField(), childMap);
                child.setParent(this);
                // If two stored children share a field name, the later one wins.
                children.put(child.getFieldName(), child);
            }
        }
    }

    @Override
    void copyInto(FieldMapping copy) {
        super.copyInto(copy);
        MappingContainer container = (MappingContainer) copy;
        container.linkType = linkType;
        for (FieldMapping child : children.values()) {
            // A deep copy: each child builds its own copy, which is then attached here.
            FieldMapping childCopy = child.copy();
            childCopy.setParent(container);
            container.children.put(childCopy.getFieldName(), childCopy);
        }
    }

    /** Wraps a value that is no object, e.g. an array element, as an object with one field. */
    static Map<?, ?> asObject(Object value) {
        // For example, 5 becomes an object whose only field, VALUE_FIELD, holds 5.
        return value instanceof Map ? (Map<?, ?>) value : new Document(ArrayRowsMapping.VALUE_FIELD, value);
    }
}
