/*
 * Handles drops that reorder the index fields table: drop records which DocumentField is under the
 * pointer and where, then performDrop decodes the shuffle string made by ShuffleDragSourceListener
 * and asks the model to copy the source field relative to that target.
 */
package t3.eldanex.index;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;

import app.utils.document.DocumentField;

class FieldDropListener extends ViewerDropAdapter {

    private DocumentField target = null;
    /**
     * Holds the ViewerDropAdapter location from the last drop onto a field; it is -1 until such a
     * drop happens.
     */
    private int dropLocation = -1;
    
    final IndexEditorTab panel;

    FieldDropListener(IndexEditorTab panel,
            Viewer viewer) {
        super(viewer);
        this.panel = panel;
    }

    @Override
    public void drop(DropTargetEvent event) {
        Object dropTarget = determineTarget(event);
        if (dropTarget instanceof DocumentField) {
            this.dropLocation = determineLocation(event);
            this.target = (DocumentField) dropTarget;
        }
        super.drop(event);
    }

    public boolean performDrop(Object data) {
        if ((this.target == null) || !(data instanceof String)) {
            return false;
        }

        if (this.dropLocation == LOCATION_ON) {
            // drops onto an item are not allowed
            return false;
        }

        boolean drop = true;
        // The flag given to copyField is false for LOCATION_BEFORE and true for LOCATION_AFTER or
        // LOCATION_NONE.
        if ((this.dropLocation == LOCATION_BEFORE)
                || (this.dropLocation == 3)) {
            drop = false;
        }

        String dragInfo = (String) data;
        if (dragInfo.startsWith("$3T_shuffle$")) {
            int idx;
            try {
                idx = Integer.parseInt(dragInfo.substring("$3T_shuffle$"
                        .length()));
            } catch (NumberFormatException e) {
                return false;
            }

            // Example: $3T_shuffle$2 gives idx 2, accepted only while the model has at least three
            // fields; a -1 from an empty selection is refused.
            if ((idx >= 0)
                    && (idx < panel.model.getFields()
                            .size())) {
                panel.model.copyField(this.target, idx, drop);
                panel.fieldsViewer.refresh(true);
                return true;
            }

            return false;
        }

        return false;
    }

    public boolean validateDrop(Object target, int operation,
            TransferData type) {
        return target != null;
    }
}
