/*
 * Placeholder tree node labelled "(empty object)" that carries the field descriptor it stands for
 * and reports its parent's dataset definition as its own.
 */
package t3.eldanex.sqlmigration;

import t3.utils.dataset.DatasetDefinition;
import t3.utils.dataset.FieldDescriptor;

class EmptyObjectNode extends TreeNode {

    private final FieldDescriptor settings;

    public EmptyObjectNode(TreeNode parent, final FieldDescriptor settings) {
        super(parent);
        this.settings = settings;
    }

    public FieldDescriptor getSettings() {
        return this.settings;
    }

    @Override
    public String getLabel() {
        return "(empty object)";
    }

    @Override
    public DatasetDefinition getModel() {
        return getParent().getModel();
    }
}
