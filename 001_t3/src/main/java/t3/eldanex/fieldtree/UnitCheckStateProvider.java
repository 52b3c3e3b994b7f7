/*
 * Maps each row's checkbox to its unit's included flag. Any element that is not a unit is
 * unchecked, and no row is ever grayed.
 */
package t3.eldanex.fieldtree;

import org.eclipse.jface.viewers.ICheckStateProvider;

class UnitCheckStateProvider implements ICheckStateProvider {
    final MaskingUnitsPanel panel;

    UnitCheckStateProvider(MaskingUnitsPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean isChecked(Object element) {
        if (element instanceof MaskingUnit) {
            return ((MaskingUnit) element).isIncluded();
        }

        return false;
    }

    @Override
    public boolean isGrayed(Object element) {
        return false;
    }
}
