/*
 * Tree node for a root node of a dataset spec. It labels itself "(root)", shows the definition's
 * main dataset name as its detail, and exposes the definition as its model. Its children come from
 * the root's child via FieldTreeNode. Equality is identity of the wrapped root, so two node
 * objects for the same root count as the same tree element.
 */
package t3.eldanex.sqlmigration;

import java.util.List;

import org.eclipse.swt.graphics.Image;

import t3.utils.dataset.DatasetDefinition;
import t3.utils.dataset.RootNode;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.migration.DatasetTreeModel;
import t3.utils.migration.DatasetTreeOptions;

/**
 * Top node of the schema view: the target documents, built from the spec's root dataset. Its
 * children are the top-level fields.
 */
class DatasetRootNode extends TreeNode {

    final RootNode root;

    DatasetRootNode(RootNode root, DatasetTreeModel treeModel, DatasetTreeOptions treeOptions) {
        super(treeModel, treeOptions);
        this.root = root;
    }

    @Override
    public List getChildren() {
        return FieldTreeNode.childrenOf(this, root.getChild());
    }

    @Override
    public String getLabel() {
        return "(root)";
    }

    @Override
    public String getDetail() {
        return root.getContext().getMainDataset().getName();
    }

    @Override
    public Image getImage() {
        return IconRegistry.getIcon(IconKey.Documents);
    }

    @Override
    public DatasetDefinition getModel() {
        return root.getContext();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DatasetRootNode && ((DatasetRootNode) o).root == root;
    }

    @Override
    public int hashCode() {
        // An identity hash, matching the identity test in equals.
        return System.identityHashCode(root);
    }
}
