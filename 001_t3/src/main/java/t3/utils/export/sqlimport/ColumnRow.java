package t3.utils.export.sqlimport;

import app.utils.document.FieldType;

/**
 * A row of the column table: a SQL column and the document field it is imported as.
 */
abstract class ColumnRow {

    /**
     * Field name and type are the only state both row kinds can change.
     */
    private String fieldName;
    private FieldType mongoType;

    ColumnRow(String fieldName, FieldType mongoType) {
        this.fieldName = fieldName;
        this.mongoType = mongoType;
    }

    abstract String getColumnName();

    /** The SQL type name of the column, or an empty string when it is unknown. */
    abstract String getSqlType();

    /**
     * Only included rows read from the table take edits of their field name and type.
     */
    abstract boolean isIncluded();

    /** Whether the user may include or leave out the column. */
    abstract boolean isCheckable();

    String getFieldName() {
        return fieldName;
    }

    void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    FieldType getMongoType() {
        return mongoType;
    }

    void setMongoType(FieldType mongoType) {
        this.mongoType = mongoType;
    }
}
