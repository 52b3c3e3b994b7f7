/*
 * Column label provider that shows each unit's source collection exactly as stored; elements that
 * are not units get empty text and the default colour.
 */
package t3.eldanex.fieldtree;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import app.utils.gui.ColorUtils;

class SourceCollectionLabelProvider extends ColumnLabelProvider {
    final MaskingUnitsPanel panel;

    SourceCollectionLabelProvider(MaskingUnitsPanel panel) {
        this.panel = panel;
    }

    @Override
    public Color getForeground(Object element) {
        if (element instanceof MaskingUnit) {
            // Included units use the default colour, while excluded units get a faded table
            // foreground so they read as disabled.
            return ((MaskingUnit) element).isIncluded() ? null : ColorUtils.fade(panel.page.unitTable.getTable().getForeground(), 100);
        }
        return null;
    }

    @Override
    public String getText(Object element) {
        if (element instanceof MaskingUnit) {
            return ((MaskingUnit) element).getSourceCollection();
        }
        return "";
    }
}
