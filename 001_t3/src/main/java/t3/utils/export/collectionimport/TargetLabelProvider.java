/*
 * Column label provider that shows the name of each row's assigned CollationConverter. Disabled
 * rows take the tab's widgetBackground as their foreground color, and enabled rows keep the
 * inherited default.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.graphics.Color;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class TargetLabelProvider extends ColumnLabelProvider {
    final CsvImportTab model;

    TargetLabelProvider(CsvImportTab model) {
        this.model = model;
    }

    public String targetNameOf(MappingRow row) {
        // Needs a converter in the row's slot; a null entry in targets throws here.
        return row.getTarget().name;
    }

    public Color targetColorOf(MappingRow row) {
        Color result = super.getForeground(row);
        if (!row.isEnabled()) {
            result = model.widgetBackground;
        }
        return result;
    }

    @Override
    public Color getForeground(Object element) {
        return targetColorOf((MappingRow) element);
    }

    @Override
    public String getText(Object element) {
        return targetNameOf((MappingRow) element);
    }
}
