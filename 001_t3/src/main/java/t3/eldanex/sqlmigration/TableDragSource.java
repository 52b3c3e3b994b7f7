/*
 * Starts drags from the units table. The selected units are stored in tab.units for
 * TableDropAdapter to read, only a placeholder string travels as text, and the field is cleared
 * when the drag ends.
 */
package t3.eldanex.sqlmigration;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;

class TableDragSource extends DragSourceAdapter {
    final MainTab tab;
    
    TableDragSource(MainTab tab) {
        this.tab = tab;
    }

    @Override public void dragStart(DragSourceEvent event) {
        var selectedUnits = tab.owner.selectedUnits();
        // With nothing selected, the drag is refused and tab.units is left unchanged.
        if(selectedUnits.isEmpty()) {
            event.doit = false;
            return;
        }
        
        var units = selectedUnits;
            
        tab.units = units;
    }
    
    @Override public void dragSetData(DragSourceEvent event) {
        // Check if the requesting client is expecting a plain text.
        if(!TextTransfer.getInstance().isSupportedType(event.dataType)) {
            event.doit = false;
            return;
        }
        
        // Placeholder payload; the dragged units are kept in tab.units.
        event.data = "_";
    }

    @Override public void dragFinished(DragSourceEvent event) {
        // Clearing the field makes TableDropAdapter's validateDrop refuse drops when no drag from
        // this table is active.
        tab.units = null;
    }

}
