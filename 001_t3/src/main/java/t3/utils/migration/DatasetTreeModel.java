package t3.utils.migration;

import java.util.Collections;
import java.util.List;

import t3.utils.dataset.DatasetSpec;
import t3.utils.dataset.Node;

/**
 * Snapshot of a dataset spec taken when the tree is built: the spec and its nodes in pre-order.
 * Every node of one tree shares the same instance.
 */
public class DatasetTreeModel {

    private final DatasetSpec spec;
    private final List<Node> nodes;

    public DatasetTreeModel(DatasetSpec spec, List<Node> nodes) {
        this.spec = spec;
        // The list is wrapped read-only, not copied. Changes made through the caller's reference
        // still show through getNodes.
        this.nodes = Collections.unmodifiableList(nodes);
    }

    public DatasetSpec getSpec() {
        return spec;
    }

    public List<Node> getNodes() {
        return nodes;
    }
}
