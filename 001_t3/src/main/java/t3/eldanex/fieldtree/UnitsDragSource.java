/*
 * Drag source for the unit table. It records the selected units on the panel when a drag starts
 * and clears them when the drag ends.
 */
package t3.eldanex.fieldtree;

import java.util.List;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;

class UnitsDragSource extends DragSourceAdapter {
    final MaskingUnitsPanel panel;

    UnitsDragSource(MaskingUnitsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void dragStart(DragSourceEvent e) {
        List<MaskingUnit> units = panel.page.getSelectedUnits();
        if (units.isEmpty()) {
            // With nothing selected the drag is cancelled, so draggedUnits stays null.
            e.doit = false;
        } else {
            panel.draggedUnits = units;
        }
    }

    @Override
    public void dragFinished(DragSourceEvent e) {
        panel.draggedUnits = null;
    }

    @Override
    public void dragSetData(DragSourceEvent e) {
        if (!TextTransfer.getInstance().isSupportedType(e.dataType)) {
            e.doit = false;

            return;
        }

        // The text payload carries no unit data; the units being moved are held in
        // panel.draggedUnits.
        e.data = "_";
    }
}
