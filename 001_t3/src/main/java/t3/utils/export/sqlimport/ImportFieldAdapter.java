/*
 * Presents one schema column row to the import settings as a field description: the label is the
 * column name, the type is the row's Mongo type, and the field name is passed through unchanged.
 */
package t3.utils.export.sqlimport;

import t3.veltavio.settings.ExtendedFieldInfo;
import app.utils.document.FieldType;

class ImportFieldAdapter implements ExtendedFieldInfo {
     final ColumnRow field;
     final SqlImportTab tab;

    ImportFieldAdapter(SqlImportTab tab, ColumnRow field_) {
        this.tab = tab;
        this.field = field_;
    }

    @Override
    public String getLabel() {
        return this.field.getColumnName();
    }

    @Override
    public FieldType getFieldType() {
        return this.field.getMongoType();
    }

    @Override
    public String getFieldName() {
        return this.field.getFieldName();
    }
}
