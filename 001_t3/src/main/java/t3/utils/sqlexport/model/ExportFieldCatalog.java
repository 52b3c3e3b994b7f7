package t3.utils.sqlexport.model;

import app.utils.document.FieldType;

/**
 * The kinds of field values that hold other fields.
 */
public final class ExportFieldCatalog {

    /**
     * The only instance, so all array fields share one type.
     */
    private static final MaskStrategy ARRAY = new MaskStrategy("Array", FieldType.ARRAY);

    private ExportFieldCatalog() {
    }

    /** The one type of all array fields. */
    public static MaskStrategy arrayType() {
        return ARRAY;
    }
}
