/*
 * Maps a column type to a sample literal for the masking preview, using the shell-style wrappers
 * such as NumberInt, ISODate and ObjectId for types whose plain text would be ambiguous.
 */
package t3.eldanex.masking.dialog;

import t3.utils.sqlexport.model.ColumnType;
import t3.utils.sqlexport.model.ColumnTypes;
import t3.utils.sqlexport.model.ExportFieldCatalog;

/**
 * Example input values for the masking preview, written the way MaskedValueEditor parses them.
 */
final class ExampleFactory {

    /**
     * Holds only a static helper and is not meant to be instantiated.
     */
    private ExampleFactory() {
    }

    /**
     * Compares by identity against the type constants; any type not listed gives an empty string.
     */
    static String getExample(ColumnType type) {
        if (type == ColumnTypes.STRING) {
            return "\"Sample text\""; // NON-NLS
        } else if (type == ColumnTypes.INT) {
            return "NumberInt(1234)"; // NON-NLS
        } else if (type == ColumnTypes.LONG) {
            return "NumberLong(1234567890)"; // NON-NLS
        } else if (type == ColumnTypes.DOUBLE) {
            return "1234.56"; // NON-NLS
        } else if (type == ColumnTypes.DECIMAL) {
            return "NumberDecimal(\"1234.56\")"; // NON-NLS
        } else if (type == ColumnTypes.BOOLEAN) {
            return "true"; // NON-NLS
        } else if (type == ColumnTypes.DATE) {
            return "ISODate(\"2020-01-02T03:04:05.678+0000\")"; // NON-NLS
        } else if (type == ColumnTypes.OBJECT_ID) {
            return "ObjectId(\"5e8f8f8f8f8f8f8f8f8f8f8f\")"; // NON-NLS
        } else if (type == ExportFieldCatalog.arrayType()) {
            return "[1, 2, 3]"; // NON-NLS
        }
        return "";
    }
}
