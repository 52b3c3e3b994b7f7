/*
 * Column label provider showing each mapping row's target field name; disabled rows are drawn with
 * the tab's widgetBackground color as foreground.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.graphics.Color;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class FieldLabelProvider extends ColumnLabelProvider {
    final CsvImportTab model;

    FieldLabelProvider(CsvImportTab model) {
        this.model = model;
    }

    public String fieldNameOf(MappingRow row) {
        return row.getTargetName();
    }

    /**
     * Starts from the inherited default foreground and replaces it only for disabled rows.
     */
    public Color fieldColorOf(MappingRow row) {
        Color result = super.getForeground(row);
        if (!row.isEnabled()) {
            result = model.widgetBackground;
        }
        return result;
    }

    @Override
    public Color getForeground(Object element) {
        return fieldColorOf((MappingRow) element);
    }

    @Override
    public String getText(Object element) {
        return fieldNameOf((MappingRow) element);
    }
}
