package app.utils.docsview;

/**
 * What is copied of a field to the clipboard: its name (dotted path), the field as JSON with its
 * full path, its value as JSON, or its value as plain text.
 */
public enum FieldName {
    FIELD_NAME,
    /**
     * The form Copy Selected Items uses.
     */
    FIELD,
    VALUE,
    VALUE_AS_TEXT
}
