/*
 * Supplies drag data for reordering rows: the text $3T_shuffle$ followed by the selected row
 * index, which FieldDropListener parses back into a field position.
 */
package t3.eldanex.index;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;

class ShuffleDragSourceListener extends DragSourceAdapter {

    final IndexEditorTab panel;

    ShuffleDragSourceListener(IndexEditorTab panel) {
        this.panel = panel;
    }

    public void dragSetData(DragSourceEvent event) {
        String dragOrigin = String.valueOf(panel.fieldsTable
                .getSelectionIndex());
        // Data is set only when the requested transfer type is text.
        if (TextTransfer.getInstance().isSupportedType(event.dataType))
            event.data = ("$3T_shuffle$" + dragOrigin);
    }
}
