/*
 * Base for tree nodes whose children come from the shared TableCache. getChildren loads them once,
 * inline when the cache already holds every table and on a new thread otherwise, and keeps the
 * result in a future. Every call then applies the context's current filter words to that stored
 * list, so changing the filter needs no reload. hasChildren reports true until the load finishes,
 * so the tree can offer expansion before the children are known.
 */
package t3.utils.export.sqltree;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

import t3.utils.NamedThread;
import t3.utils.search.SearchIndex;

abstract class AsyncTreeNode extends TreeNode {

    final TreeContext context;

    /**
     * Set on the first getChildren call and not replaced afterwards, so later calls reuse the
     * first load.
     */
    private CompletableFuture childrenFuture;

    AsyncTreeNode(TreeContext context) {
        this.context = context;
    }

    @Override
    public final CompletableFuture getChildren() {
        if (childrenFuture == null) {
            childrenFuture = new CompletableFuture();
            // getNow(false) yields false both while the cache is still loading and when it
            // finished in on-demand mode; only a completed full table list lets children be built
            // on the calling thread.
            boolean isCacheLoaded = (Boolean) context.tableCache.getLoadFuture().getNow(false);
            if (isCacheLoaded) {
                try {
                    childrenFuture.complete(fetchChildren(context.tableCache));
                } catch (Exception e) {
                    childrenFuture.completeExceptionally(e);
                }
            } else {
                // In every other case fetchChildren may query the database, so it runs on its own
                // named thread and the caller does not block.
                new NamedThread(() -> {
                    try {
                        childrenFuture.complete(fetchChildren(context.tableCache));
                    } catch (Exception e) {
                        childrenFuture.completeExceptionally(e);
                    }
                }, TreeContext.class.getSimpleName() + " - fetch SQL tables").start();
            }
        }
        // Filtering runs on each call over the stored list; blank words are dropped, and when none
        // remain the children are returned unfiltered.
        return childrenFuture.thenApply((Function<List<Object>, List>) children -> {
            List<String> filterWords = context.filterWords;
            if (filterWords == null) {
                filterWords = Collections.EMPTY_LIST;
            }
            filterWords = filterWords.stream()
                .filter(StringUtils::isNotBlank)
                .collect(Collectors.toList());
            if (filterWords.isEmpty()) {
                return children;
            }
            // Only table nodes are matched against the words; schema and type nodes always pass
            // through the filter below.
            List<TableNode> tableNodes = children.stream()
                .filter(TableNode.class::isInstance)
                .map(TableNode.class::cast)
                .collect(Collectors.toList());

            HashMap<TableNode, String[]> parts = new HashMap<>();
            for (TableNode node : tableNodes) {
                // Each table is indexed under the array of its name parts, and search returns the
                // nodes whose parts match the filter words.
                parts.put(node, (String[]) node.table.getNameParts().toArray(new String[0]));
            }

            SearchIndex entryCache = new SearchIndex();
            entryCache.index(parts.entrySet());
            // Membership relies on TableNode.equals, which compares table descriptions, so each
            // node returned by the index keeps its counterpart in the children list.
            HashSet<TableNode> filteredTables = new HashSet<>(entryCache.search(filterWords));
            return children.stream()
                .filter(node -> !(node instanceof TableNode) || (filteredTables.contains(node)))
                .collect(Collectors.toList());
        });
    }

    /**
     * Called once per node by getChildren, possibly on a background thread; it returns the child
     * nodes for this node's catalog, schema or type.
     */
    protected abstract List fetchChildren(TableCache tableCache);

    @Override
    public boolean hasChildren() {
        // get cannot block because isDone is checked first; a failed load throws
        // ExecutionException and is reported as having no children. The check uses the unfiltered
        // list.
        if (childrenFuture != null && childrenFuture.isDone()) {
            try {
                return !((List) childrenFuture.get()).isEmpty();
            } catch (InterruptedException | ExecutionException e) {
                // It should not happen, we have checked for completion
                return false;
            }
        } else {
            // Not loaded yet
            return true;
        }
    }
}
