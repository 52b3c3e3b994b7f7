package t3.eldanex.sqlmigration;

import t3.utils.dataset.DatasetDefinition;
import t3.utils.dataset.DatasetSpec;
import t3.utils.migration.DatasetTreeBuilder;
import t3.utils.migration.DatasetTreeOptions;

/**
 * Input of the dataset tree: the mapping and the dataset definition picked in the schema view.
 * Without a picked definition the tree shows the mapping's root definition.
 */
class TreeInput {

    final DatasetSpec mapping;
    /**
     * Set from outside; null means the mapping's root definition is shown.
     */
    DatasetDefinition definition;

    TreeInput(DatasetSpec mapping) {
        this.mapping = mapping;
    }

    DatasetDefinition getShownDefinition() {
        if (definition != null) {
            return definition;
        }
        // Without a mapping or a root node there is nothing to show, and getRoots returns no
        // nodes.
        return mapping == null || mapping.getRootNode() == null ? null : mapping.getRootNode().getContext();
    }

    /**
     * The top nodes: one node for the shown definition's main dataset. The tree model and options
     * are built again on every call, so a refresh reflects the mapping's current state.
     */
    Object[] getRoots() {
        DatasetDefinition shown = getShownDefinition();
        if (shown == null) {
            return new Object[0];
        }
        // New node objects are made on each call, so nothing from the previous tree model survives
        // a refresh.
        return new Object[]{
            new DatasetTreeNode(shown, DatasetTreeBuilder.buildTreeModel(mapping), new DatasetTreeOptions(mapping))
        };
    }
}
