/*
 * Handles drags from the target tree by storing the selected target fields on the owning view
 * while the drag runs and clearing them when it ends; only text transfer is supplied.
 */
package t3.eldanex.reschema;

import java.util.List;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;

import t3.eldanex.reschema.model.FieldNode;

class TreeDragSourceAdapter extends DragSourceAdapter {
  
  TreeDragSourceAdapter(ReschemaView owner) {
    this.owner = owner;
  }
  
  @Override
  public void dragStart(DragSourceEvent event) {
    List<FieldNode> selected = owner.selectedTargetFields();
    if (!selected.isEmpty()) {
      owner.draggedFields = selected;
    } else {
      // With nothing selected the drag is cancelled, and draggedFields is left unchanged.
      event.doit = false;
    }
  }
  
  // the dragged fields are kept by the view; the transferred text is only a placeholder
  @Override
  public void dragSetData(DragSourceEvent event) {
		if (TextTransfer.getInstance().isSupportedType(event.dataType)) {
		  event.data = "_";
    } else {
      // Any data type other than text stops the transfer.
      event.doit = false;
    }
  }    
  
  @Override
  public void dragFinished(DragSourceEvent event) {
    // This runs whether the drop succeeded or not, so a later drop never sees fields from an
    // earlier drag.
    owner.draggedFields = null;
  }  
  
  final ReschemaView owner;
}
