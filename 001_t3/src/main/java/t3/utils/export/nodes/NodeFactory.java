/*
 * Maps an item of the connection tree to a serializable export source by testing its type in a
 * fixed order. Each source gets the server id of the item's connection. Databases and folders
 * reach that id through serverIdOf, which returns null when any link in the chain is missing, and
 * create then returns null as well. isIndex and isPlaceholder let callers tell apart the entries
 * that create turns into null.
 */
package t3.utils.export.nodes;

import java.util.UUID;

import app.utils.connman.MongoConnection;
import t3.utils.tree.CollectionItemNode;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.MessageNode;
import t3.utils.tree.SourceItem;
import t3.utils.tree.IndexNode;
import t3.utils.tree.folders.CollectionTreeNode;
import t3.utils.tree.folders.SystemCollectionTreeNode;

/**
 * Turns an item of the connection tree into the export source it stands for: a server, a
 * database, its collections or system collections folder, a GridFS bucket or a collection. Items
 * that cannot be exported (indexes, placeholders, other folders) give null.
 */
public final class NodeFactory {

    /**
     * Holds only static methods and is never instantiated.
     */
    private NodeFactory() {
    }

    public static SerializableExportSource create(Object item) {
        if (item instanceof ConnectionNode) {
            MongoConnection connection = ((ConnectionNode) item).getConnection();
            // A connection node without a connection gives null instead of a server source.
            return connection == null ? null : new ServerNode(connection.getServerId());
        }
        if (item instanceof t3.utils.tree.DatabaseNode) {
            t3.utils.tree.DatabaseNode database = (t3.utils.tree.DatabaseNode) item;
            UUID id = serverIdOf(database);
            return id == null ? null : new DatabaseExportSource(id, database.getName());
        }
        // Tested before CollectionTreeNode, so a system folder that is also a CollectionTreeNode
        // gets the system source.
        if (item instanceof SystemCollectionTreeNode) {
            SystemCollectionTreeNode folder = (SystemCollectionTreeNode) item;
            UUID id = serverIdOf(folder.getDatabaseNode());
            return id == null ? null : new SystemCollectionsNode(id, folder.getDatabaseName());
        }
        if (item instanceof CollectionTreeNode) {
            CollectionTreeNode folder = (CollectionTreeNode) item;
            UUID id = serverIdOf(folder.getDatabaseNode());
            return id == null ? null : new CollectionsNode(id, folder.getDatabaseName());
        }
        if (item instanceof CollectionItemNode) {
            CollectionItemNode collection = (CollectionItemNode) item;
            MongoConnection connection = collection.getConnection();
            if (connection == null) {
                return null;
            }
            // A name with a GridFS suffix becomes a bucket source named by the stripped bucket
            // instead of a plain collection source.
            String bucket = MongoConnection.stripGridFsSuffix(collection.getName());
            if (bucket != null) {
                return new GridFsBucketExportSource(connection.getServerId(), collection.getDatabaseName(), bucket);
            }
            return new CollectionNode(connection.getServerId(), collection.getDatabaseName(), collection.getName());
        }
        return null;
    }

    private static UUID serverIdOf(t3.utils.tree.DatabaseNode database) {
        // Each link is checked before the next call, so a missing database, server or connection
        // gives null rather than a NullPointerException.
        if (database == null || database.getServer() == null || database.getServer().getConnection() == null) {
            return null;
        }
        return database.getServer().getConnection().getServerId();
    }

    /**
     * An index entry under a collection.
     */
    public static boolean isIndex(Object item) {
        // Placeholder index entries count only as placeholders, so an item matches at most one of
        // isIndex and isPlaceholder.
        return item instanceof IndexNode && !((IndexNode) item).isPlaceholder();
    }

    /**
     * A message or "Loading..." entry.
     */
    public static boolean isPlaceholder(Object item) {
        return item instanceof MessageNode || (item instanceof IndexNode && ((IndexNode) item).isPlaceholder());
    }
}
