package t3.utils.export.sqltree;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import com.google.common.base.Suppliers;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.veltavio.jdbc.SqlConnection;

/**
 * What the nodes of one SQL table tree share: the table cache of the connection and the current
 * filter words.
 */
class TreeContext {

    /**
     * Guava's memoize looks each icon up once, on first use, and shares it across trees.
     */
    static final Supplier SCHEMA_ICON = Suppliers.memoize(() -> IconRegistry.getIcon(IconKey.Database));
    static final Supplier TYPE_ICON = Suppliers.memoize(() -> IconRegistry.getIcon(IconKey.OpenConnectionsTreeFolder));
    static final Supplier TABLE_ICON = Suppliers.memoize(() -> IconRegistry.getIcon(IconKey.Table));

    final TableCache tableCache;
    /**
     * Volatile so words set on one thread are seen by nodes on another; null until first set.
     */
    volatile List<String> filterWords;
    private final RootNode root;

    TreeContext(SqlConnection connection) {
        this.tableCache = new TableCache(connection);
        // Created after tableCache, so the root can reach the cache through this context.
        this.root = new RootNode(this);
    }

    void setFilterWords(List<String> filterWords) {
        this.filterWords = filterWords;
    }

    /**
     * Completes with true once all tables are cached, or false when they are fetched on demand.
     */
    CompletableFuture getLoadFuture() {
        return tableCache.getLoadFuture();
    }

    RootNode getRoot() {
        return root;
    }
}
