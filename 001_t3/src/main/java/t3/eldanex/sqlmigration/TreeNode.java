/*
 * Base class for nodes of the dataset tree: each node knows its parent and shares one tree model
 * and one set of tree options with the rest of its tree. Child nodes copy both from their parent,
 * while a root node receives them directly. Subclasses override the display hooks they need; the
 * defaults give no children, empty text and no image, tooltip or colour.
 */
package t3.eldanex.sqlmigration;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.Validate;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

import t3.utils.dataset.DatasetDefinition;
import t3.utils.migration.DatasetTreeModel;
import t3.utils.migration.DatasetTreeOptions;

abstract class TreeNode {

    private final TreeNode parent;
    protected final DatasetTreeModel treeModel;
    protected final DatasetTreeOptions treeOptions;

    public TreeNode(final TreeNode parent) {
        // Validate.notNull throws on a null parent, so roots can only be made through the
        // model-and-options constructor.
        Validate.notNull(parent);
        this.parent = parent;
        this.treeModel = parent.treeModel;
        this.treeOptions = parent.treeOptions;
    }

    public TreeNode(DatasetTreeModel treeModel, DatasetTreeOptions treeOptions) {
        this.parent = null;
        this.treeModel = treeModel;
        this.treeOptions = treeOptions;
    }

    public final TreeNode getParent() {
        return this.parent;
    }

    public List getChildren() {
        return Collections.emptyList();
    }

    public String getLabel() {
        return "";
    }

    public Image getImage() {
        return null;
    }

    public String getDescription() {
        return "";
    }

    public String getTooltip() {
        return null;
    }

    public Color getForeground() {
        return null;
    }

    public String getDetail() {
        return "";
    }

    public abstract DatasetDefinition getModel();

    /**
     * The dataset definition this node belongs to; the dataset tree hands it to its edit callback.
     */
    public DatasetDefinition getKey() {
        return getModel();
    }
}
