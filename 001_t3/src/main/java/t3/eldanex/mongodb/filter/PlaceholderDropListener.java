package t3.eldanex.mongodb.filter;

import java.util.List;

import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;

import app.utils.document.DocumentField;
import t3.utils.DragDataStore;

/**
 * Drops on the placeholder row of the projection: each document field dragged from a result view
 * is added as an included projection field; a projection field dragged inside the container moves
 * to the end.
 */
class PlaceholderDropListener extends DropTargetAdapter {
    final ProjectionPlaceholder placeholder;

    PlaceholderDropListener(ProjectionPlaceholder placeholder) {
        this.placeholder = placeholder;
    }

    @Override
    public void drop(DropTargetEvent event) {
        if (!TextTransfer.getInstance().isSupportedType(event.currentDataType) || !(event.data instanceof String)) {
            return;
        }
        // The dropped text is a key into DragDataStore.
        Object draggedData = DragDataStore.take((String) event.data);
        if (draggedData instanceof List) {
            for (Object o : (List) draggedData) {
                if (o instanceof DocumentField) {
                    // true adds the field as included; the fields are added in drag order.
                    placeholder.container.insertField(((DocumentField) o).getPath(), true);
                }
            }
        } else if (draggedData instanceof ProjectionField) {
            // The placeholder is the insert point, so the moved field goes to the end.
            placeholder.container.setInsertBefore(placeholder);
            placeholder.container.dropField((ProjectionField) draggedData);
        }
    }
}
