/*
 * Handles drops on a row's field-name combo. While a drag is over the combo, it highlights the
 * combo and marks the row as the insertion point. On leave it restores the colours and, when the
 * container's drag stack confirms the pop, turns the marker back into a hover target. A drop
 * either copies the path of the first dragged document field into the combo or, when the dragged
 * object is a row, moves that row before this one. Rows whose include box is unchecked ignore all
 * three events.
 */
package t3.eldanex.mongodb.filter;

import java.util.List;

import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.Color;

import t3.utils.DragDataStore;
import t3.utils.Platform;
import app.utils.document.DocumentField;
import app.utils.gui.ColorUtils;
import t3.utils.gui.theming.Theme;

class ProjectionFieldDropListener extends DropTargetAdapter {

    // ================================================================================
    // Fields
    // ================================================================================

    final ProjectionField projectionField;
    /**
     * These are the combo's colours read before any highlight, used to restore it on dragLeave.
     */
    final Color normalBackground;
    final Color normalForeground;

    // ================================================================================
    // Constructors
    // ================================================================================

    ProjectionFieldDropListener(final ProjectionField projectionField, final Color background, final Color foreground) {
        this.projectionField = projectionField;
        normalBackground = background;
        normalForeground = foreground;
    }

    // ================================================================================
    // Events
    // ================================================================================

    @Override
    public void dragEnter(final DropTargetEvent e) {
        // An excluded row ignores the drag, so it gets no highlight and does not become the
        // insertion point.
        if (!projectionField.isIncluded()) {
            return;
        }

        // Highlight the combo box when dragging over it
        if (TextTransfer.getInstance().isSupportedType(e.currentDataType)) {
            projectionField.fieldCombo.setBackground(ColorUtils.getDropBackground());
            projectionField.fieldCombo.setForeground(ColorUtils.getDropForeground());
        }
        // The insertion point is set even if the data type is not text; only the highlight depends
        // on the type.
        projectionField.container.setInsertBefore(projectionField);
        projectionField.container.setHoverTarget(projectionField.container.getInsertBefore());
        // The combo, not the row, goes on the drag stack; dragLeave pops the same widget, and only
        // a matching pop resets the insertion point.
        projectionField.container.pushDragEntry(projectionField.fieldCombo);
        projectionField.container.redraw();
    }

    @Override
    public void dragLeave(final DropTargetEvent e) {
        if (!projectionField.isIncluded()) {
            return;
        }

        // Reset colors when drag leaves
        projectionField.fieldCombo.setBackground(Platform.isWindows() ? Theme.getColor("secondary-background", normalBackground) : normalBackground);
        // On Windows the theme colours "secondary-background" and "text" are used, with the saved
        // colours as fallback; on other platforms the saved colours are used directly.
        projectionField.fieldCombo.setForeground(Platform.isWindows() ? Theme.getColor("text", normalForeground) : normalForeground);
        // The colours are reset before this check, so they are restored even when the pop fails
        // and the container keeps its marker.
        if (!projectionField.container.popDragEntry(projectionField.fieldCombo)) {
            return;
        }
        projectionField.container.setInsertBefore(null);
        projectionField.container.setHoverTarget(projectionField);
        projectionField.container.redraw();
    }

    @Override
    public void drop(final DropTargetEvent event) {
        if (!projectionField.isIncluded()) {
            return;
        }

        // event.data must be a String; DragDataStore.take looks up the dragged object stored under
        // it.
        if (TextTransfer.getInstance().isSupportedType(event.currentDataType) && event.data instanceof String) {
            final Object draggedData = DragDataStore.take((String)event.data);
            // A list is treated as document fields. An empty list does nothing, and a list whose
            // first element is not a DocumentField ends in the ClassCastException catch and is
            // ignored. With two fields at paths a.b and c, only a.b is written.
            if (draggedData instanceof List) {
                try {
                    // Get the first field from the list and set it to this field's combo box
                    final List<DocumentField> list = (List<DocumentField>)draggedData;
                    if (!list.isEmpty()) {
                        final DocumentField field = list.get(0);
                        projectionField.fieldCombo.setText(field.getPath());
                        projectionField.container.getCallbacks().onChanged();
                    }
                } catch (final ClassCastException e) {
                    // Wasn't a list of document fields
                }
            } else if (draggedData instanceof ProjectionField) {
                // Handle reordering within projection
                final ProjectionField draggedField = (ProjectionField)draggedData;
                // This uses the same order as the row's own drop target: set the insertion point,
                // then drop.
                projectionField.container.setInsertBefore(projectionField);
                projectionField.container.dropField(draggedField);
            }
        }
        // This runs after every drop on an included row, handled or not, clearing the insertion
        // point and the whole drag stack.
        projectionField.container.setInsertBefore(null);
        projectionField.container.clearDragStack();
        projectionField.container.redraw();
    }
};
