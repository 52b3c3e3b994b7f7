/*
 * Leaf tree node for one table that shows its name and the table icon and exposes its
 * TableDescription for selection. Equality and hash code follow the description, so two nodes for
 * the same table match in sets and maps; the filter in AsyncTreeNode relies on this.
 */
package t3.utils.export.sqltree;

import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import org.eclipse.swt.graphics.Image;

import t3.veltavio.jdbc.TableDescription;

class TableNode extends TreeNode {

    final TableDescription table;
    final TreeContext context;

    public TableNode(TreeContext context, TableDescription table) {
        this.context = context;
        this.table = table;
    }

    @Override
    public String getText() {
        return table.getName();
    }

    @Override
    public Image getImage() {
        return (Image) TreeContext.TABLE_ICON.get();
    }

    @Override
    public CompletableFuture getChildren() {
        // A table has no children; hasChildren returns false, so no future is built here.
        return null;
    }

    @Override
    public boolean isLeaf() {
        return true;
    }

    @Override
    public boolean hasChildren() {
        return !isLeaf();
    }

    @Override
    public TableDescription getTable() {
        return table;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TableNode tableNode = (TableNode) o;
        return Objects.equals(table, tableNode.table);
    }

    @Override
    public int hashCode() {
        return Objects.hash(table);
    }
}
