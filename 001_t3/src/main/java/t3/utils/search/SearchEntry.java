package t3.utils.search;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * One findable item with the words of its name and of the names above it, keyed by level: 0 for
 * the item itself, -1 for its parent and so on.
 */
public class SearchEntry {

    private final Object node;
    private final Map<Integer, List<String>> parts;

    public SearchEntry(Object node, Map<Integer, List<String>> parts) {
        this.node = node;
        // The map is kept, not copied, so later changes to it show in this entry.
        this.parts = parts;
    }

    public Object getNode() {
        return node;
    }

    /** The words of the given level; empty when there is no such level. */
    public List<String> wordsAt(int level) {
        // The map's own list is returned, so changes to it change this entry.
        List<String> words = parts.get(level);
        return words == null ? Collections.emptyList() : words;
    }

    /** The words of all levels. */
    public List<String> allWords() {
        List<String> words = new ArrayList<>();
        // Words follow the map's order. A word found at several levels appears once per level.
        parts.values().forEach(words::addAll);
        return words;
    }
}
