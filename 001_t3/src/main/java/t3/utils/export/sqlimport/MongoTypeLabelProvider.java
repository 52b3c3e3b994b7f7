/*
 * Labels a cell with the description of the row's document type, or an empty string when the row
 * has no type.
 */
package t3.utils.export.sqlimport;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.document.FieldType;

class MongoTypeLabelProvider extends ColumnLabelProvider {

    @Override
    public String getText(Object element) {
        FieldType type = ((ColumnRow) element).getMongoType();
        return type == null ? "" : type.getDescription();
    }
}
