package t3.utils.sqlexport.model;

import app.utils.document.FieldType;

/**
 * The kind of value a field of a sampled collection holds. The scalar kinds are the shared
 * constants of {@link ColumnTypes}, so they are compared by identity.
 */
public class ColumnType {

    /**
     * There is no equals: two instances with the same name are different types, so the shared
     * constants must be used.
     */
    private final String name;
    private final FieldType fieldType;

    public ColumnType(String name, FieldType fieldType) {
        this.name = name;
        this.fieldType = fieldType;
    }

    public String getName() {
        return name;
    }

    /** The document field type values of this kind have. */
    public FieldType getFieldType() {
        return fieldType;
    }

    @Override
    public String toString() {
        return name;
    }
}
