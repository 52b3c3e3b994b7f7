/*
 * Placeholder tree node labelled "(no content)" that has no children and takes its dataset
 * definition from its parent.
 */
package t3.eldanex.sqlmigration;

import t3.utils.dataset.DatasetDefinition;

class NoContentNode extends TreeNode {

    public NoContentNode(final TreeNode parent) {
        super(parent);
    }

    @Override
    public String getLabel() {
        return "(no content)";
    }

    @Override
    public DatasetDefinition getModel() {
        return getParent().getModel();
    }
}
