package t3.eldanex.sqlmigration;

import java.util.ArrayList;
import java.util.List;

import t3.utils.dataset.ColumnLink;
import t3.utils.dataset.Dataset;
import t3.utils.dataset.JoinNode;

/**
 * A dataset joined one-to-one to its parent node's dataset. The edit methods change the join in
 * the definition: a join is replaced by a new one, since its dataset cannot change in place.
 */
class JoinTreeNode extends DatasetTreeNode {

    JoinNode join;

    JoinTreeNode(TreeNode parent, JoinNode join) {
        super(parent);
        this.join = join;
    }

    @Override
    public Dataset getDataset() {
        return join.getDataset();
    }

    /**
     * The join condition, each column qualified with its dataset's name.
     */
    @Override
    public String getDescription() {
        return DatasetTree.joinCondition(join.getJoinedDatasetName(), join.getDataset().getName(), join.getLinks());
    }

    /**
     * The name of the dataset this one is joined to.
     */
    public String getDatasetName() {
        return join.getJoinedDatasetName();
    }

    public void setDatasetName(String name) {
        join.setJoinedDatasetName(name);
    }

    /**
     * The column links of the join.
     */
    public List getValues() {
        return join.getLinks();
    }

    public void setValues(List links) {
        // The links are copied into a new list, so later changes to the caller's list do not reach
        // the new join.
        replaceJoin(join.getDataset(), new ArrayList<ColumnLink>(links));
    }

    public void replaceDataset(Dataset dataset) {
        // The old join's links list is handed to the new join as it is, not copied.
        replaceJoin(dataset, join.getLinks());
    }

    private void replaceJoin(Dataset dataset, List<ColumnLink> links) {
        // Read before the old join is removed, since the new join must keep the same dataset
        // joined to.
        String joinedName = join.getJoinedDatasetName();
        // The old relationship is removed by its dataset, not by the join object.
        definition.removeRelationship(join.getDataset());
        definition.addRelationship(dataset, joinedName, links);
        // The new join is taken as the last entry of getRelationships(), so this depends on
        // addRelationship appending to that list. Every getter reads through join, so the field
        // must point at it.
        List<JoinNode> relationships = definition.getRelationships();
        join = relationships.get(relationships.size() - 1);
    }

    @Override
    public boolean equals(Object o) {
        // Two nodes are equal only when they share the very same join object. hashCode keeps the
        // parent's value, which stays consistent because equal nodes are also equal by
        // super.equals.
        return super.equals(o) && join == ((JoinTreeNode) o).join;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
