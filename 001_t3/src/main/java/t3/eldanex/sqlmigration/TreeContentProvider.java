package t3.eldanex.sqlmigration;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Supplies the dataset tree: the input is a TreeInput and every element is a TreeNode.
 */
class TreeContentProvider implements ITreeContentProvider {

    @Override
    public Object[] getElements(Object inputElement) {
        // The input must be a TreeInput; its roots are rebuilt on every call.
        return ((TreeInput) inputElement).getRoots();
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        return ((TreeNode) parentElement).getChildren().toArray();
    }

    @Override
    public Object getParent(Object element) {
        return ((TreeNode) element).getParent();
    }

    @Override
    public boolean hasChildren(Object element) {
        // The expand arrow appears only for nodes whose child list is not empty.
        return !((TreeNode) element).getChildren().isEmpty();
    }
}
