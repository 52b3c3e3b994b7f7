package t3.eldanex.reschema;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.TransferData;

import t3.eldanex.reschema.model.CollectionNode;
import t3.eldanex.reschema.model.FieldNode;

/**
 * Drop side of the target tree drag and drop: the fields the view holds from the drag are moved
 * before or after a sibling field, keeping their order.
 */
class TreeDropSupport extends ViewerDropAdapter {

    final ReschemaView owner;

    TreeDropSupport(ReschemaView owner, TreeViewer viewer) {
        super(viewer);
        this.owner = owner;
    }

    @Override
    public boolean validateDrop(Object target, int operation, TransferData transferType) {
        List<FieldNode> dragged = owner.draggedFields;
        // Only plain fields are targets; a collection node is also a FieldNode, so it is excluded
        // by name. A null or empty list means nothing from this view is being dragged.
        if (dragged == null || dragged.isEmpty() || !(target instanceof FieldNode) || target instanceof CollectionNode) {
            return false;
        }
        int location = getCurrentLocation();
        // A drop onto a field itself would mean nesting; only reordering before or after a sibling
        // is accepted.
        if (location != LOCATION_BEFORE && location != LOCATION_AFTER) {
            return false;
        }
        FieldNode parent = ((FieldNode) target).getParent();
        for (FieldNode f : dragged) {
            // Fields move only among their own siblings, and never relative to one of the dragged
            // fields.
            if (f == target || f.getParent() != parent) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean performDrop(Object data) {
        // validateDrop has already made sure the target is a plain field sharing its parent with
        // every dragged field.
        FieldNode target = (FieldNode) getCurrentTarget();
        List<FieldNode> dragged = new ArrayList<>(owner.draggedFields);
        List<FieldNode> siblings = new ArrayList<>(target.getParent().getChildren());
        // The new order: the siblings without the dragged fields, with the dragged fields put
        // back before or after the target.
        siblings.removeAll(dragged);
        // Example: siblings a,b,c,d, dragging b after d: without b they are a,c,d; d is at 2, plus
        // 1 gives 3, so the order becomes a,c,d,b.
        int index = siblings.indexOf(target) + (getCurrentLocation() == LOCATION_AFTER ? 1 : 0);
        siblings.addAll(index, dragged);

        // Every sibling gets its final index, not only the dragged ones.
        List moves = new ArrayList();
        for (int i = 0; i < siblings.size(); i++) {
            moves.add(new Pair<>(siblings.get(i), i));
        }
        owner.moveFields(moves);
        return true;
    }
}
