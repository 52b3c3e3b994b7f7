/*
 * Column label provider for a unit's target collection. It passes the value through
 * TextUtils.displayText before showing it, unlike the source columns, which show the raw value.
 */
package t3.eldanex.fieldtree;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import t3.utils.TextUtils;
import app.utils.gui.ColorUtils;

class TargetCollectionLabelProvider extends ColumnLabelProvider {
    final MaskingUnitsPanel panel;

    TargetCollectionLabelProvider(MaskingUnitsPanel panel) {
        this.panel = panel;
    }

    @Override
    public Color getForeground(Object element) {
        if (element instanceof MaskingUnit) {
            // This follows the same greying rule as the other unit columns: the default colour
            // when included, a faded foreground when excluded.
            return ((MaskingUnit) element).isIncluded() ? null : ColorUtils.fade(panel.page.unitTable.getTable().getForeground(), 100);
        }
        return null;
    }

    @Override
    public String getText(Object element) {
        if (element instanceof MaskingUnit) {
            return TextUtils.displayText(((MaskingUnit) element).getTargetCollection());
        }
        return "";
    }
}
