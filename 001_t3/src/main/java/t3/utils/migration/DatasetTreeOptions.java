package t3.utils.migration;

import java.util.Set;

import t3.utils.dataset.Dataset;
import t3.utils.dataset.DatasetSpec;

/**
 * Display options of one dataset tree, taken from its spec when the tree is built: which datasets
 * no node uses any more.
 */
public class DatasetTreeOptions {

    private final DatasetSpec spec;
    private final Set<Dataset> unusedDatasets;

    public DatasetTreeOptions(DatasetSpec spec) {
        this.spec = spec;
        // Asked of the spec once, at construction; isUnused only looks the dataset up in this set.
        this.unusedDatasets = spec.findUnusedDatasets();
    }

    public DatasetSpec getSpec() {
        return spec;
    }

    public boolean isUnused(Dataset dataset) {
        return unusedDatasets.contains(dataset);
    }
}
