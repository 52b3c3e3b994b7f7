package t3.utils.sqlexport.mongomappings;

import java.util.Map;

import t3.utils.sqlexport.model.ColumnType;
import t3.utils.sqlexport.model.ColumnTypes;
import t3.utils.sqlexport.model.ExportField;
import t3.utils.sqlexport.model.ExportFieldCatalog;
import t3.utils.sqlexport.model.MaskStrategy;
import t3.utils.sqlexport.model.ObjectColumnType;

/**
 * The kinds of field mappings a field can be given.
 */
public enum MongoMappingType {
    /**
     * The constant name is stored as "type" and read back with valueOf, so renaming breaks stored
     * mappings.
     */
    COLUMN("Column", ColumnFieldMapping.class),
    REFERENCE("Reference", ReferenceMapping.class),
    OBJECT("Object", CollectionFieldMapping.class),
    ARRAY_ROWS("Array rows", ArrayRowsMapping.class);

    private final String displayText;
    private final Class<? extends FieldMapping> mappingClass;

    MongoMappingType(String displayText, Class<? extends FieldMapping> mappingClass) {
        this.displayText = displayText;
        this.mappingClass = mappingClass;
    }

    public String getDisplayText() {
        return displayText;
    }

    public Class<? extends FieldMapping> getMappingClass() {
        return mappingClass;
    }

    /** The type of mappings of the given class; the root mapping counts as an object mapping. */
    public static MongoMappingType forClass(Class<?> mappingClass) {
        for (MongoMappingType type : values()) {
            // An exact class match. RelationMapping, a subclass of CollectionFieldMapping, fails
            // it and is caught by the check below.
            if (type.mappingClass.equals(mappingClass)) {
                return type;
            }
        }
        if (RelationMapping.class.isAssignableFrom(mappingClass)) {
            return OBJECT;
        }
        throw new IllegalArgumentException("No mapping type for " + mappingClass.getName());
    }

    /** Whether fields like the given one can be mapped this way; any field fits in a column. */
    public boolean isApplicableFor(ExportField field) {
        // A null field counts as ANY.
        ColumnType type = field == null ? ColumnTypes.ANY : field.getType();
        switch (this) {
            case OBJECT:
                return type instanceof ObjectColumnType;
            case ARRAY_ROWS:
                // Compared by identity with the catalog's single array type.
                return type == ExportFieldCatalog.arrayType();
            case REFERENCE:
                return !(type instanceof MaskStrategy);
            default:
                return true;
        }
    }

    /** A new mapping of this type for the field, without mappings of fields below it. */
    public FieldMapping createMongoMapping(ExportField field) {
        switch (this) {
            case REFERENCE:
                return new ReferenceMapping(field);
            case OBJECT:
                return new CollectionFieldMapping(field);
            case ARRAY_ROWS:
                return new ArrayRowsMapping(field);
            default:
                return new ColumnFieldMapping(field);
        }
    }

    /** The type a new mapping of the field gets: objects and arrays get tables, others columns. */
    static MongoMappingType defaultFor(ExportField field) {
        // The object check comes first, so a type fitting both becomes OBJECT.
        if (OBJECT.isApplicableFor(field)) {
            return OBJECT;
        }
        return ARRAY_ROWS.isApplicableFor(field) ? ARRAY_ROWS : COLUMN;
    }

    /** Reads a stored mapping with its source field, which becomes a field of the parent field. */
    static FieldMapping fromMap(ExportField parentField, Map<String, Object> map) {
        // Missing "field" or "fieldType" values give a null name or ANY.
        ExportField field = new ExportField(parentField, (String) map.get("field"),
                columnTypeNamed((String) map.get("fieldType")), Boolean.TRUE.equals(map.get("virtual")));
        // With no parent field, the new field stays unattached.
        if (parentField != null) {
            parentField.addChild(field);
        }
        // valueOf throws for an unknown type name and for a missing one.
        FieldMapping mapping = valueOf((String) map.get("type")).createMongoMapping(field);
        mapping.readMap(map);
        return mapping;
    }

    static ColumnType columnTypeNamed(String name) {
        if (name == null) {
            return ColumnTypes.ANY;
        }
        // The array type is matched by name before the scalar types.
        if (name.equals(ExportFieldCatalog.arrayType().getName())) {
            return ExportFieldCatalog.arrayType();
        }
        ColumnType[] scalars = { ColumnTypes.STRING, ColumnTypes.INT, ColumnTypes.LONG, ColumnTypes.DOUBLE,
                ColumnTypes.DECIMAL, ColumnTypes.DATE, ColumnTypes.OBJECT_ID, ColumnTypes.BOOLEAN };
        for (ColumnType type : scalars) {
            if (type.getName().equals(name)) {
                return type;
            }
        }
        // "Object" gives a new ObjectColumnType on each call; unknown names fall to ANY.
        return name.equals("Object") ? new ObjectColumnType() : ColumnTypes.ANY;
    }
}
