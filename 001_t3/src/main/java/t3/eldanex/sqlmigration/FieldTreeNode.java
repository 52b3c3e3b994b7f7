package t3.eldanex.sqlmigration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.graphics.Image;

import t3.utils.dataset.DatasetDefinition;
import t3.utils.dataset.FieldDescriptor;
import t3.utils.dataset.IndexDescriptor;
import t3.utils.dataset.NestedNode;
import t3.utils.dataset.Node;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;

/**
 * A field of the target documents in the schema view: the entry named name in the section (a value
 * from one column, an object or an array). With no section it is the content of its parent array.
 */
class FieldTreeNode extends TreeNode {

    /**
     * This is null for array content, and then name is null too; isNameTaken, rename, getIndex,
     * move and remove need a named field.
     */
    final FieldDescriptor section;
    final String name;
    final Node node;

    FieldTreeNode(TreeNode parent, FieldDescriptor section, String name, Node node) {
        super(parent);
        this.section = section;
        this.name = name;
        this.node = node;
    }

    /**
     * The nodes shown under a collection or object whose content is the given node.
     */
    static List childrenOf(TreeNode parent, Node content) {
        List children = new ArrayList();
        if (content == null) {
            // Null content shows a placeholder node.
            children.add(new NoContentNode(parent));
        } else if (content instanceof FieldDescriptor) {
            FieldDescriptor section = (FieldDescriptor) content;
            // An empty section gets a placeholder node; a non-empty one gets one node per entry,
            // in entry order.
            if (section.size() == 0) {
                children.add(new EmptyObjectNode(parent, section));
            }
            for (Pair<String, Node> entry : section.getEntries()) {
                children.add(new FieldTreeNode(parent, section, entry.getKey(), entry.getValue()));
            }
        } else {
            // Any other content, e.g. the value held by an array, becomes a single unnamed node.
            children.add(new FieldTreeNode(parent, null, null, content));
        }
        return children;
    }

    boolean isArray() {
        return node instanceof NestedNode;
    }

    boolean isObject() {
        return node instanceof FieldDescriptor;
    }

    /**
     * False for the content of an array, which has no name of its own.
     */
    boolean isNamed() {
        return section != null;
    }

    @Override
    public List getChildren() {
        if (node instanceof FieldDescriptor) {
            // An object lists its own section and an array lists its content; plain values have no
            // children.
            return childrenOf(this, node);
        } else if (node instanceof NestedNode) {
            return childrenOf(this, ((NestedNode) node).getChild());
        }
        return Collections.emptyList();
    }

    @Override
    public String getLabel() {
        return isNamed() ? name : "(array content)";
    }

    /**
     * The source of the field: the column of a value, the dataset of an array.
     */
    @Override
    public String getDetail() {
        if (node instanceof IndexDescriptor) {
            return ((IndexDescriptor) node).getLabel();
        } else if (node instanceof NestedNode) {
            // An array shows its dataset's name in brackets, e.g. dataset "orders" shows
            // "[orders]".
            return "[" + ((NestedNode) node).getContext().getMainDataset().getName() + "]";
        }
        return "";
    }

    @Override
    public String getDescription() {
        if (node instanceof IndexDescriptor && ((IndexDescriptor) node).getFieldType() != null) {
            return ((IndexDescriptor) node).getFieldType().toString();
        }
        return "";
    }

    @Override
    public Image getImage() {
        if (node instanceof NestedNode) {
            return IconRegistry.getIcon(IconKey.Table);
        } else if (node instanceof FieldDescriptor) {
            return IconRegistry.getIcon(IconKey.Document);
        }
        return IconRegistry.getIcon(IconKey.Field);
    }

    /**
     * An array starts a context of its own; other fields belong to the enclosing one.
     */
    @Override
    public DatasetDefinition getModel() {
        if (node instanceof NestedNode) {
            return ((NestedNode) node).getContext();
        }
        // This goes up the parents until an array or the root supplies the definition.
        return getParent().getModel();
    }

    boolean isNameTaken(String newName) {
        // Checks the enclosing section, so the field must be named.
        return section.hasKey(newName);
    }

    /**
     * Whether the field is an object whose section carries the field's name.
     */
    boolean referencesTo(String fieldName) {
        return node instanceof FieldDescriptor && Objects.equals(((FieldDescriptor) node).getName(), fieldName);
    }

    /**
     * Renames the field in place; with renameSection the object's section takes the new name too.
     */
    void rename(String oldName, String newName, boolean renameSection) {
        // All entries are rebuilt in their old order, so the renamed key keeps its place among its
        // siblings.
        List<Pair<String, Node>> entries = new ArrayList<>();
        for (Pair<String, Node> entry : section.getEntries()) {
            entries.add(entry.getKey().equals(oldName) ? new Pair<>(newName, entry.getValue()) : entry);
        }
        replaceEntries(entries);
        if (renameSection) {
            ((FieldDescriptor) node).setName(newName);
        }
    }

    int getIndex() {
        // Returns -1 when name is no longer a key, e.g. after remove.
        return section.getKeys().indexOf(name);
    }

    /**
     * Moves the field by delta places among its siblings.
     */
    void move(int delta) {
        List<Pair<String, Node>> entries = section.getEntries();
        // index + delta must stay within the siblings; delta -1 at index 0 makes Collections.swap
        // throw.
        int index = getIndex();
        Collections.swap(entries, index, index + delta);
        replaceEntries(entries);
    }

    void remove() {
        section.removeEntry(name);
    }

    private void replaceEntries(List<Pair<String, Node>> entries) {
        // All keys are removed first, then the entries are put back in list order.
        for (String key : section.getKeys()) {
            section.removeEntry(key);
        }
        for (Pair<String, Node> entry : entries) {
            section.putField(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FieldTreeNode)) {
            return false;
        }
        FieldTreeNode other = (FieldTreeNode) o;
        // Section and node are compared by identity and name by value; hashCode uses the same
        // three.
        return section == other.section && node == other.node && Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(System.identityHashCode(section), System.identityHashCode(node), name);
    }
}
