/*
 * Drag-source listener for a projection row. On drag start it sets the dragging flag on the
 * container's callbacks, sets the drag image, selects the row in the container and clears the
 * hover target. On finish it clears the flag, the selection and the hover target again. The
 * supplier is given to SupplierDragSource, which supplies the dragged data.
 */
package t3.eldanex.mongodb.filter;

import java.util.function.Supplier;

import org.eclipse.swt.dnd.DragSourceEvent;

import t3.utils.SupplierDragSource;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;

class ProjectionFieldDragListener extends SupplierDragSource {

    // ================================================================================
    // Fields
    // ================================================================================

    final ProjectionField projectionField;

    // ================================================================================
    // Constructors
    // ================================================================================

    ProjectionFieldDragListener(final ProjectionField projectionField,
                                       final Supplier supplier) {
        super(supplier);
        this.projectionField = projectionField;
    }

    // ================================================================================
    // Methods
    // ================================================================================

    @Override
    public void dragStart(final DragSourceEvent e) {
        projectionField.container.getCallbacks().setDragging(true);
        // The drag image is the DragRule icon, not a picture of the row.
        e.image = IconRegistry.getIcon(IconKey.DragRule);
        projectionField.container.setSelectedField(projectionField);
        projectionField.container.setHoverTarget(null);
        projectionField.container.redraw();
    }

    @Override
    public void dragFinished(final DragSourceEvent e) {
        // SWT calls dragFinished at the end of every drag, whether or not a drop happened, so the
        // flag and selection set in dragStart are always reset.
        projectionField.container.getCallbacks().setDragging(false);
        projectionField.container.setSelectedField(null);
        projectionField.container.setHoverTarget(null);
        projectionField.container.redraw();
    }
}
