package t3.utils.search;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Finds items by the words of their names. Matching ignores case; a search word matches an item
 * word that contains it, and exact and prefix matches rank first.
 */
public class SearchIndex {

    private List<SearchEntry> entries = new ArrayList<>();

    public void setEntries(List<SearchEntry> entries) {
        // A copy, so later changes to the caller's list do not reach the index.
        this.entries = new ArrayList<>(entries);
    }

    /** Indexes each item (the key) under its keywords (the value); replaces what was indexed. */
    public void index(Collection<? extends Map.Entry<?, String[]>> items) {
        List<SearchEntry> indexed = new ArrayList<>();
        for (Map.Entry<?, String[]> item : items) {
            // Null keywords are dropped. Locale.ROOT keeps the lowercasing independent of the
            // default locale.
            List<String> words = Arrays.stream(item.getValue())
                    .filter(word -> word != null)
                    .map(word -> word.toLowerCase(Locale.ROOT))
                    .collect(Collectors.toList());
            // Every indexed item has level 0 only, so find matches all its words against the
            // item's own keywords.
            indexed.add(new SearchEntry(item.getKey(), Collections.singletonMap(0, words)));
        }
        entries = indexed;
    }

    /** The items that match every one of the words, best matches first. */
    public <T> List<T> search(Collection<String> words) {
        // An empty query scores 0 for every entry, so search returns all items in index order.
        List<String> query = words.stream().map(word -> word.toLowerCase(Locale.ROOT)).collect(Collectors.toList());
        return ranked(entry -> score(query, entry.allWords()));
    }

    /**
     * The items matching a path query: the last word must match the item's own name, the others
     * may match the item or the names above it. Best matches first.
     */
    public <T> List<T> find(List<String> query) {
        // Unlike search, an empty path query finds nothing.
        if (query.isEmpty()) {
            return Collections.emptyList();
        }
        String last = query.get(query.size() - 1);
        List<String> rest = query.subList(0, query.size() - 1);
        return ranked(entry -> {
            int own = score(Collections.singletonList(last), entry.wordsAt(0));
            int above = score(rest, entry.allWords());
            // The entry is left out if either side fails.
            return own < 0 || above < 0 ? -1 : own + above;
        });
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> ranked(java.util.function.ToIntFunction<SearchEntry> scorer) {
        List<Object[]> scored = new ArrayList<>();
        for (SearchEntry entry : entries) {
            int score = scorer.applyAsInt(entry);
            if (score >= 0) {
                scored.add(new Object[] {entry, score});
            }
        }
        // Negated for highest score first. List.sort is stable, so ties keep index order.
        scored.sort(Comparator.comparingInt(pair -> -(Integer) pair[1]));
        // The cast is unchecked. A T that does not fit the stored items fails only where the
        // caller uses an element.
        return scored.stream().map(pair -> (T) ((SearchEntry) pair[0]).getNode()).collect(Collectors.toList());
    }

    /** -1 when a query word matches none of the words; else 3 per exact, 2 per prefix, 1 per inner match. */
    private static int score(List<String> query, List<String> words) {
        int total = 0;
        // Each query word takes its best match, and one item word may serve several query words.
        // For example, query ["ab", "b"] against ["abc"] scores 2 + 1 = 3. An empty query word is
        // a prefix of every word.
        for (String wanted : query) {
            int best = -1;
            for (String word : words) {
                if (word.equals(wanted)) {
                    best = Math.max(best, 3);
                } else if (word.startsWith(wanted)) {
                    best = Math.max(best, 2);
                } else if (word.contains(wanted)) {
                    best = Math.max(best, 1);
                }
            }
            // One unmatched query word rejects the whole entry.
            if (best < 0) {
                return -1;
            }
            total += best;
        }
        return total;
    }
}
