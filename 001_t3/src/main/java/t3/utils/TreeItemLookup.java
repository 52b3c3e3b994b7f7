package t3.utils;

import java.util.Objects;
import java.util.UUID;
import java.util.function.Predicate;

import org.eclipse.swt.widgets.TreeItem;

import t3.utils.tree.DatabaseNode;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.CollectionNode;

/**
 * Finds the items of a connection tree that show a database or a collection. Only items already
 * created are searched.
 */
public final class TreeItemLookup {

    private TreeItemLookup() {
    }

    /**
     * The item of the database under the root of the connection with the given id; null when there
     * is none.
     */
    public static TreeItem find(TreeItem[] roots, UUID connectionId, String database) {
        // Every root is tried, so a root of the right connection that lacks the database does not
        // end the search.
        for (TreeItem root : roots) {
            // Roots holding other data are skipped. A null id matches only a connection whose id
            // is also null.
            if (root.getData() instanceof ConnectionNode
                    && Objects.equals(connectionId,
                            ((ConnectionNode) root.getData()).getConnection().getConnectionInfo().getId())) {
                // The database node may sit at any depth below the connection. Items the tree has
                // not created yet are not seen.
                TreeItem found = findBelow(root, data -> data instanceof DatabaseNode
                        && Objects.equals(((DatabaseNode) data).getName(), database));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The item of the collection of the database under the root of the connection with the given
     * id; null when there is none.
     */
    public static TreeItem find(TreeItem[] roots, UUID connectionId, String database, String collection) {
        TreeItem databaseItem = find(roots, connectionId, database);
        if (databaseItem == null) {
            return null;
        }
        // Both the database name and the collection name must match, and the whole subtree of the
        // database item is searched.
        return findBelow(databaseItem, data -> data instanceof CollectionNode
                && Objects.equals(((CollectionNode) data).getDatabaseName(), database)
                && Objects.equals(((CollectionNode) data).getName(), collection));
    }

    /** The first descendant, depth first, whose data matches; null when there is none. */
    private static TreeItem findBelow(TreeItem parent, Predicate<Object> matches) {
        for (TreeItem item : parent.getItems()) {
            if (matches.test(item.getData())) {
                return item;
            }
            TreeItem found = findBelow(item, matches);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
