package t3.utils.search;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import t3.utils.SearchableNode;

/**
 * Keeps the search indexes of the last few node sets, so that typing on in the search box does not
 * index the same nodes again. The least recently used index goes first.
 */
public class SearchIndexCache {

    /**
     * Makes a new empty index for each node set that is not cached yet.
     */
    private final Supplier<? extends SearchIndex> factory;
    private final Map<List<SearchableNode>, SearchIndex> indexes;

    public SearchIndexCache(int maxSize, Supplier<? extends SearchIndex> factory) {
        this.factory = factory;
        // Access order (true) moves an entry to the end on each lookup, so the eldest entry is the
        // least recently used one.
        this.indexes = new LinkedHashMap<List<SearchableNode>, SearchIndex>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<List<SearchableNode>, SearchIndex> eldest) {
                // Checked after each insert: one entry over maxSize drops the least recently used
                // index.
                return size() > maxSize;
            }
        };
    }

    /** The index of the nodes under their keywords. */
    public synchronized SearchIndex getIndex(SearchableNode[] nodes) {
        // Keys compare by their elements, so equal node arrays share an index. The list reads
        // through the array, so callers must not change it afterwards.
        return indexes.computeIfAbsent(Arrays.asList(nodes), key -> {
            List<Map.Entry<SearchableNode, String[]>> items = new ArrayList<>();
            // Each node's keywords are copied into an array when the index is built.
            for (SearchableNode node : key) {
                items.add(Map.entry(node, node.getKeywords().toArray(new String[0])));
            }
            SearchIndex index = factory.get();
            index.index(items);
            return index;
        });
    }
}
