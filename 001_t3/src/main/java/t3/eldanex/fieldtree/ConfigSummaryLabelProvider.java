/*
 * Column label provider for the configuration summary. It shows how many fields a unit's mapping
 * masks, and greys the text out when the unit is excluded.
 */
package t3.eldanex.fieldtree;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import t3.utils.TextUtils;
import app.utils.gui.ColorUtils;

class ConfigSummaryLabelProvider extends ColumnLabelProvider {
    final MaskingUnitsPanel panel;

    ConfigSummaryLabelProvider(MaskingUnitsPanel panel) {
        this.panel = panel;
    }

    @Override
    public Color getForeground(Object element) {
        if (element instanceof MaskingUnit) {
            // Null keeps the table's default colour, while an excluded unit gets a faded copy of
            // the table's own foreground.
            return ((MaskingUnit) element).isIncluded() ? null : ColorUtils.fade(panel.page.unitTable.getTable().getForeground(), 100);
        }
        return null;
    }

    @Override
    public String getText(Object element) {
        if (element instanceof MaskingUnit) {
            MaskingUnit unit = (MaskingUnit) element;

            ColumnInput mapping = unit.getMapping();

            // A unit with no mapping yet shows an empty cell rather than a count of zero.
            if (mapping == null) {
                return "";
            }

            int fieldCount = mapping.getMaskedFieldCount();

            return fieldCount + " " + TextUtils.pluralize("field", fieldCount) + " masked";
        }
        return "";
    }
}
