package t3.veltavio.settings;

import app.utils.document.FieldType;

/**
 * Minimal description of a field: its name and its type.
 */
public interface FieldInfo {

    /** Get a {@link FieldType} instance that describes the field's type. */
    FieldType getFieldType();

    /** Get the name of the field represented by this {@link FieldInfo}. */
    String getFieldName();

}
