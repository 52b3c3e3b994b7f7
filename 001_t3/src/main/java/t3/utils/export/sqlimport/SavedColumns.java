package t3.utils.export.sqlimport;

import java.util.List;

import app.utils.document.FieldType;
import t3.veltavio.settings.ExtendedFieldInfo;

/**
 * Shows the columns saved with an import while the source table is not read yet. Such rows are
 * included and cannot be unchecked.
 */
final class SavedColumns {

    private SavedColumns() {
    }

    /**
     * Each saved field becomes one row, with its saved label shown as the column name.
     */
    static Object[] toInput(List columns) {
        return ((List<ExtendedFieldInfo>) columns).stream().map(SavedColumnRow::new).toArray();
    }

    static final class SavedColumnRow extends ColumnRow {
        private final String columnName;

        SavedColumnRow(ExtendedFieldInfo field) {
            super(field.getFieldName(), field.getFieldType());
            this.columnName = field.getLabel();
        }

        @Override
        String getColumnName() {
            return columnName;
        }

        @Override
        String getSqlType() {
            // Saved columns carry no SQL type, so that cell is empty.
            return "";
        }

        @Override
        boolean isIncluded() {
            return true;
        }

        @Override
        boolean isCheckable() {
            // Always included and never checkable, so these rows show checked and grayed.
            return false;
        }

        @Override
        void setMongoType(FieldType mongoType) {
            super.setMongoType(mongoType);
        }
    }
}
