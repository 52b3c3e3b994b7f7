/*
 * Column label provider showing each mapping row's original source name. Disabled rows take the
 * tab's widgetBackground as their foreground color, and enabled rows keep the inherited default.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.graphics.Color;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * Label provider for the source column.
 *
 */
class SourceLabelProvider extends ColumnLabelProvider {
    final CsvImportTab model;

    SourceLabelProvider(CsvImportTab model) {
        this.model = model;
    }

    public String sourceNameOf(MappingRow row) {
        return row.getSourceName();
    }

    public Color sourceColorOf(MappingRow row) {
        // The default foreground is replaced only when the row is disabled.
        Color result = super.getForeground(row);
        if (!row.isEnabled()) {
            result = model.widgetBackground;
        }
        return result;
    }

    @Override
    public Color getForeground(Object element) {
        return sourceColorOf((MappingRow) element);
    }

    @Override
    public String getText(Object element) {
        return sourceNameOf((MappingRow) element);
    }
}
