/*
 * Lets the name column of the target tree be edited in place as a text box. canEdit decides for
 * each row whether its name may change, getValue fills the editor with the current name, and
 * setValue hands a non-blank new name to the owning view's renameFieldTo, which does the actual
 * rename.
 */
package t3.eldanex.reschema;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;

import t3.eldanex.reschema.model.CollectionNode;
import t3.eldanex.reschema.model.FieldNode;
import t3.eldanex.reschema.model.SourceField;

/**
 * Renames target fields in place. Collections, "_id", array elements (named by position) and
 * extracted fields keep their names.
 */
class TargetNameEditingSupport extends EditingSupport {

    final ReschemaView owner;
    final TreeViewer viewer;

    TargetNameEditingSupport(ReschemaView owner, TreeViewer viewer) {
        super((ColumnViewer) viewer);
        this.owner = owner;
        this.viewer = viewer;
    }

    @Override
    protected boolean canEdit(Object element) {
        // A CollectionNode is also a FieldNode, so it has to be excluded by name here or it would
        // pass the first check.
        if (!(element instanceof FieldNode) || element instanceof CollectionNode) {
            return false;
        }
        FieldNode field = (FieldNode) element;
        // A node with no parent, or one whose parent is an array, is refused along with "_id".
        if (field.getName().equals("_id") || field.getParent() == null || field.getParent().isArray()) {
            return false;
        }
        // Extracted source fields report read-only and stay fixed; other source fields and foreign
        // key fields can be renamed.
        return !(field instanceof SourceField && ((SourceField) field).isReadOnly());
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        return new TextCellEditor(viewer.getTree());
    }

    @Override
    protected Object getValue(Object element) {
        return ((FieldNode) element).getName();
    }

    @Override
    protected void setValue(Object element, Object value) {
        // The text is trimmed, and a null or blank result is ignored, so clearing the cell leaves
        // the old name in place.
        String newName = value == null ? "" : value.toString().trim();
        if (!newName.isEmpty()) {
            owner.renameFieldTo((FieldNode) element, newName);
        }
    }
}
