/*
 * Feeds a JFace tree viewer from a dataset spec: the spec yields a single root node built from its
 * tree model and options, and below that each TreeNode answers for its own children and parent.
 */
package t3.eldanex.sqlmigration;

import org.eclipse.jface.viewers.ITreeContentProvider;

import t3.utils.dataset.DatasetSpec;
import t3.utils.migration.DatasetTreeBuilder;
import t3.utils.migration.DatasetTreeModel;
import t3.utils.migration.DatasetTreeOptions;

class ElementTreeContentProvider implements ITreeContentProvider {

    @Override
    public Object[] getElements(Object element) {
        DatasetSpec spec = (DatasetSpec) element;
        // A spec without a root definition gives an empty tree instead of a root node.
        if (spec.getRootDefinition() == null) {
            return new Object[0];
        }

        // A fresh model and options are built on every call, so the root reflects the spec as it
        // stands when the viewer asks.
        DatasetTreeModel treeModel = DatasetTreeBuilder.buildTreeModel(spec);
        DatasetTreeOptions treeOptions = new DatasetTreeOptions(spec);
        return new Object[]{
            new DatasetRootNode(spec.getRootDefinition(), treeModel, treeOptions)
        };
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        TreeNode node = (TreeNode) parentElement;
        return node.getChildren().toArray();
    }

    @Override
    public Object getParent(Object element) {
        TreeNode node = (TreeNode) element;
        return node.getParent();
    }

    @Override
    public boolean hasChildren(Object element) {
        TreeNode node = (TreeNode) element;
        return !node.getChildren().isEmpty();
    }
}
