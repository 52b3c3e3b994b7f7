/*
 * Numbers each unit row by its position in the job's unit list, and greys the number out when the
 * unit is excluded.
 */
package t3.eldanex.fieldtree;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import app.utils.gui.ColorUtils;

class UnitNumberLabelProvider extends ColumnLabelProvider {
    final MaskingUnitsPanel panel;

    UnitNumberLabelProvider(MaskingUnitsPanel panel) {
        this.panel = panel;
    }

    @Override
    public Color getForeground(Object element) {
        if (element instanceof MaskingUnit) {
            return ((MaskingUnit) element).isIncluded() ? null : ColorUtils.fade(panel.page.unitTable.getTable().getForeground(), 100);
        }
        return null;
    }

    @Override
    public String getText(Object element) {
        if (element instanceof MaskingUnit) {
            MaskingUnit unit = (MaskingUnit) element;

            // indexOf is zero-based, so the third unit shows "3". A unit that is not in the list
            // gives -1 and shows "0".
            return Integer.toString(panel.page.job.getUnits().indexOf(unit) + 1);
        }

        return "";
    }
}
