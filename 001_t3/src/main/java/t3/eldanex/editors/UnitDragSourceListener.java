package t3.eldanex.editors;

import java.util.List;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;

import t3.utils.sqlexport.ExportUnit;

/**
 * Internal drag to reorder: the units travel through view.selectedUnits, not through the transfer
 * data.
 */
class UnitDragSourceListener extends DragSourceAdapter {
    UnitDragSourceListener(ExportMainTab view) {
        this.view = view;
    }

    final ExportMainTab view;

    @Override
    public void dragStart(DragSourceEvent e) {
        // will the action be performed ?
        List<ExportUnit> selectedUnits = view.exportPage.getSelectedUnits();
        // An empty selection cancels the drag, so view.selectedUnits is set only when there is
        // something to move.
        if(selectedUnits.isEmpty()) {
            e.doit = false;
            return;
        }
        // remember the dragged units
        view.selectedUnits = selectedUnits;
    }

    @Override
    public void dragSetData(DragSourceEvent e) {
        // A drop listener has called for data we claimed to support.
        if(!TextTransfer.getInstance().isSupportedType(e.dataType)) {
            e.doit = false;
            return;
        }
        e.data = "_"; // units are already available in the global view.selectedUnits field
                // we can return a token rather than real data as the drop receiver will reference to view.selectedUnits anyways
    }

    @Override
    public void dragFinished(DragSourceEvent e) {
        // Clearing this on finish lets later drops tell an internal reorder apart from an external
        // payload.
        view.selectedUnits = null;
    }
}
