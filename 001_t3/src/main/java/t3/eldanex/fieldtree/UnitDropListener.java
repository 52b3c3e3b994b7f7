package t3.eldanex.fieldtree;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;

/**
 * Reorders the masking units of the units table: the units dragged from the table go before or
 * after the unit they are dropped on.
 */
class UnitDropListener extends ViewerDropAdapter {
    final MaskingUnitsPanel panel;

    private MaskingUnit dropTarget;
    private int dropLocation = LOCATION_NONE;

    UnitDropListener(MaskingUnitsPanel panel, Viewer viewer) {
        super(viewer);
        this.panel = panel;
    }

    @Override
    public void drop(DropTargetEvent event) {
        // performDrop gets only the data, so target and location are kept from the event.
        Object target = determineTarget(event);
        // A drop on empty space or on a non-unit leaves no target, so performDrop refuses it.
        dropTarget = target instanceof MaskingUnit ? (MaskingUnit) target : null;
        dropLocation = determineLocation(event);
        super.drop(event);
    }

    @Override
    public boolean performDrop(Object data) {
        // Without dragged units, a target and a location, nothing is moved and the drop fails.
        if (panel.draggedUnits == null || dropTarget == null || dropLocation == LOCATION_NONE) {
            return false;
        }
        if (dropLocation == LOCATION_BEFORE) {
            panel.page.job.moveUnitsUp(panel.draggedUnits, dropTarget);
        } else {
            panel.page.job.moveUnitsDown(panel.draggedUnits, dropTarget);
        }
        // Refreshed so the table shows the new order.
        panel.page.unitTable.refresh();
        return true;
    }

    @Override
    public boolean validateDrop(Object target, int operation, TransferData transferType) {
        return panel.draggedUnits != null && target instanceof MaskingUnit;
    }
}
