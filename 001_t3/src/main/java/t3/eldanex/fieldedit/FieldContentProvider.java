/*
 * Feeds the checkbox tree from the document field hierarchy, treating the viewer input as the root
 * field array and each field's own child list and parent link as the tree structure.
 */
package t3.eldanex.fieldedit;

import org.eclipse.jface.viewers.ITreeContentProvider;

import app.utils.document.DocumentField;

class FieldContentProvider implements ITreeContentProvider{

    final FieldSelectionWidget widget;

    FieldContentProvider(FieldSelectionWidget parent) {
        widget = parent;
    }

    @Override
    public Object[] getElements(Object inputElement) {
        // The input must be a DocumentField array; the widget passes its root fields with _id
        // removed.
        return (DocumentField[]) inputElement;
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        DocumentField field = (DocumentField) parentElement;
        return field.getChildren().toArray();
    }

    @Override
    public Object getParent(Object element) {
        DocumentField field = (DocumentField) element;
        return field.getParent();
    }

    @Override
    public boolean hasChildren(Object element) {
        DocumentField field = (DocumentField) element;
        return field.hasChildren();
    }
}
