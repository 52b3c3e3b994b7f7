/*
 * Each constant handles an SQL NULL: emit a null field, emit the type's default value, or emit
 * nothing. Unlike BadFieldPolicy it has no abort case and never throws.
 */
package t3.utils.export.strategy;

import java.util.function.Consumer;

import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.utils.bson2.DocumentFactory;
import t3.veltavio.settings.ExtendedFieldInfo;

/**
 * What an SQL import does with a column that is NULL.
 */
public enum RowProcessor {
    NULL("Insert null"),
    SKIP("Leave the field out"),
    DEFAULT_VALUE("Insert the default value of the type");

    private final String userFriendlyDescription;

    RowProcessor(String userFriendlyDescription) {
        this.userFriendlyDescription = userFriendlyDescription;
    }

    public String getUserFriendlyDescription() {
        return userFriendlyDescription;
    }

    /**
     * Adds to the sink at most one field, named after the field's name.
     */
    public void process(ExtendedFieldInfo field, Consumer<DocumentField> sink) {
        switch (this) {
            case NULL:
                sink.accept(new DocumentField(field.getFieldName(), FieldType.NULL, null));
                break;
            case DEFAULT_VALUE:
                sink.accept(new DocumentField(field.getFieldName(), field.getFieldType(), new DocumentFactory().defaultValue(field.getFieldType())));
                break;
            // Only SKIP gets here; the sink gets nothing and the field is missing from the
            // document.
            default:
                break;
        }
    }
}
