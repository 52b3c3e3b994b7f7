/*
 * Reorders units by drag and drop within the units table. validateDrop accepts only a move onto a
 * unit that is not itself being dragged. drop records the target unit and where the pointer is
 * over it, and performDrop moves the dragged units toward that target and then refreshes the table
 * and the title.
 */
package t3.eldanex.sqlmigration;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;

import t3.utils.dataset.ImportUnit;

class TableDropAdapter extends ViewerDropAdapter {
    /**
     * Set by drop before super.drop calls performDrop, which reads both this field and location.
     */
    private ImportUnit target;
    private int location = -1;
    final MainTab tab;
    
    TableDropAdapter(MainTab tab, Viewer viewer) {
        super(viewer);
        this.tab = tab;
    }
    
    @Override public void drop(DropTargetEvent event) {
        target = (ImportUnit) determineTarget(event);
        if(target != null) {
            location = determineLocation(event);
        }
        super.drop(event);
    }

    @Override public boolean performDrop(Object data) {
        if(target == null) return false;
        if(location == 4) {
            // LOCATION_NONE: not over an item.
            return false;
        }
        else if(location == 3 || location == 2) { // LOCATION_ON or LOCATION_AFTER
            // Codes 2 and 3 move the dragged units down to the target and code 1 moves them up to
            // it, using the units stored in tab.units when the drag started.
            tab.owner.job.moveUnitsDown(tab.units, target);
        }
        else if(location == 1) { // LOCATION_BEFORE
            tab.owner.job.moveUnitsUp(tab.units, target);
        }

        tab.owner.unitsTable.refresh();
        tab.owner.refreshTitle();
        
        return true;
    }

    @Override public boolean validateDrop(Object target, int operation, TransferData transferType) {
        if(operation != DND.DROP_MOVE) { // only moves are accepted
            return false;
        }
        if(target == null) { // can't drop on empty space
            return false;
        }
        if(tab.units == null) { // no drag from this table in progress
            return false;
        }
        ImportUnit targetUnit = (ImportUnit) target;
        // Dropping onto one of the dragged units is refused, so a unit is never moved relative to
        // itself.
        if(tab.units.contains(targetUnit)) {
            return false;
        }
        
        return true;
    }
}
