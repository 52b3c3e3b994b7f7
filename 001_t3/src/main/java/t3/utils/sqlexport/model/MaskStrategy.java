package t3.utils.sqlexport.model;

import app.utils.document.FieldType;

/**
 * A kind of value that holds fields of its own (objects and arrays), so its fields can be masked
 * one by one.
 */
public class MaskStrategy extends ColumnType {

    /**
     * Adds nothing to ColumnType. Subclasses hold the inner fields.
     */
    public MaskStrategy(String name, FieldType fieldType) {
        super(name, fieldType);
    }
}
