/*
 * Each constant handles one value that failed conversion. It either emits a replacement field to
 * the sink or drops the field, and ABORT stops the import with an ExportConfigException.
 */
package t3.utils.export.strategy;

import java.util.function.Consumer;

import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.utils.bson2.DocumentFactory;
import t3.utils.export.errors.ExportConfigException;
import t3.veltavio.settings.ExtendedFieldInfo;

/**
 * What an SQL import does with a value that cannot be converted to the field's type.
 */
public enum BadFieldPolicy {
    NULL("Insert null"),
    DEFAULT_VALUE("Insert the default value of the type"),
    SKIP("Leave the field out"),
    ABORT("Abort the import");

    private final String userFriendlyDescription;

    BadFieldPolicy(String userFriendlyDescription) {
        this.userFriendlyDescription = userFriendlyDescription;
    }

    public String getUserFriendlyDescription() {
        return userFriendlyDescription;
    }

    /**
     * sink receives the field to put into the document; columnName and cause are used only to
     * build the ABORT message.
     */
    public void handleBadField(Consumer<DocumentField> sink, ExtendedFieldInfo field, String columnName, Exception cause) throws ExportConfigException {
        switch (this) {
            case NULL:
                sink.accept(new DocumentField(field.getFieldName(), FieldType.NULL, null));
                break;
            case DEFAULT_VALUE:
                // A new DocumentFactory is created on each call to get the default value for the
                // field's type.
                sink.accept(new DocumentField(field.getFieldName(), field.getFieldType(), new DocumentFactory().defaultValue(field.getFieldType())));
                break;
            case SKIP:
                // Nothing goes to the sink, so the document has no such field.
                break;
            // Only ABORT gets here, giving e.g. "Column 'age' cannot be converted to " + the type
            // + ": " + the cause's message, with the cause chained.
            default:
                throw new ExportConfigException("Column '" + columnName + "' cannot be converted to " + field.getFieldType() + ": " + cause.getMessage(), cause);
        }
    }
}
