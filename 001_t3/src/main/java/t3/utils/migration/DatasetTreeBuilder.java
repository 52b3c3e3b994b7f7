package t3.utils.migration;

import t3.utils.dataset.DatasetSpec;

/**
 * Builds the model a dataset tree is drawn from.
 */
public final class DatasetTreeBuilder {

    private DatasetTreeBuilder() {
    }

    public static DatasetTreeModel buildTreeModel(DatasetSpec spec) {
        // The spec's nodes are read once, here, into the model.
        return new DatasetTreeModel(spec, spec.getAllNodes());
    }
}
