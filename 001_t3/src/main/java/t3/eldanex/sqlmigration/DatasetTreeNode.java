/*
 * Tree node for the main dataset of a definition. Its text, tooltip, icon, alias and grey marking
 * all come from that dataset. Children are built fresh on each call as JoinTreeNodes for the
 * relationships joined by this dataset's name. Nodes are compared by definition identity and
 * dataset equality, so a rebuilt node equals an earlier one for the same definition and dataset.
 */
package t3.eldanex.sqlmigration;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

import t3.utils.TextUtils;
import t3.utils.dataset.CustomQueryDataset;
import t3.utils.dataset.Dataset;
import t3.utils.dataset.DatasetDefinition;
import t3.utils.dataset.FullTableDataset;
import t3.utils.dataset.JoinNode;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.migration.DatasetTreeModel;
import t3.utils.migration.DatasetTreeOptions;

/**
 * A dataset of the shown definition. Its children are the datasets joined to it (the
 * relationships whose joined dataset name is this dataset's name).
 */
class DatasetTreeNode extends TreeNode {

    final DatasetDefinition definition;

    /**
     * The node of the definition's main dataset.
     */
    DatasetTreeNode(DatasetDefinition definition, DatasetTreeModel treeModel, DatasetTreeOptions treeOptions) {
        super(treeModel, treeOptions);
        this.definition = definition;
    }

    protected DatasetTreeNode(TreeNode parent) {
        super(parent);
        // The child form takes the parent's model as its definition, so its dataset is again that
        // definition's main dataset.
        this.definition = parent.getModel();
    }

    public Dataset getDataset() {
        return definition.getMainDataset();
    }

    @Override
    public List getChildren() {
        // A new list is built on each call. Objects.equals lets a relationship with a null joined
        // name match only a dataset whose name is also null.
        List children = new ArrayList();
        String name = getDataset().getName();
        for (JoinNode join : definition.getRelationships()) {
            if (Objects.equals(join.getJoinedDatasetName(), name)) {
                children.add(new JoinTreeNode(this, join));
            }
        }
        return children;
    }

    /**
     * Tables show their display name and queries their text on one line.
     */
    @Override
    public String getLabel() {
        Dataset dataset = getDataset();
        if (dataset instanceof FullTableDataset) {
            return ((FullTableDataset) dataset).getDisplayName();
        } else if (dataset instanceof CustomQueryDataset) {
            // Whitespace is normalized so a multi-line query fits on one line, then cut to at most
            // 50 characters. For example, a 120-character query shows its first 47 characters
            // followed by "...".
            return StringUtils.abbreviate(TextUtils.normalizeWhitespace(((CustomQueryDataset) dataset).getQuery()), 50);
        }
        // Dataset kinds other than tables and queries get an empty label.
        return "";
    }

    @Override
    public String getTooltip() {
        Dataset dataset = getDataset();
        if (dataset instanceof CustomQueryDataset) {
            // The tooltip keeps the query's line breaks and allows up to 500 characters. Tables
            // get no tooltip.
            return StringUtils.abbreviate(((CustomQueryDataset) dataset).getQuery(), 500);
        }
        return null;
    }

    @Override
    public Image getImage() {
        return IconRegistry.getIcon(IconKey.Link);
    }

    /**
     * The alias: the dataset's name.
     */
    @Override
    public String getDetail() {
        return getDataset().getName();
    }

    /**
     * Datasets no node of the mapping uses are drawn grey.
     */
    @Override
    public Color getForeground() {
        // Without tree options nothing is greyed. A null colour leaves the viewer's default
        // foreground.
        if (treeOptions != null && treeOptions.isUnused(getDataset())) {
            return Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY);
        }
        return null;
    }

    @Override
    public DatasetDefinition getModel() {
        return definition;
    }

    @Override
    public boolean equals(Object o) {
        // An exact class match rather than instanceof, so a node of a subclass never equals a
        // plain DatasetTreeNode.
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        DatasetTreeNode other = (DatasetTreeNode) o;
        return definition == other.definition && Objects.equals(getDataset(), other.getDataset());
    }

    @Override
    public int hashCode() {
        // Hashes the same two parts that equals compares: the identity of the definition and the
        // dataset.
        return Objects.hash(System.identityHashCode(definition), getDataset());
    }
}
