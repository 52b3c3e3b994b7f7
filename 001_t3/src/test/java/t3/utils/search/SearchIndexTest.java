/*
 * Exercises SearchIndex in two ways. The first indexes items given as arrays of words and searches
 * for those whose words match every term. The second finds prepared SearchEntry objects whose
 * keyed term sets match a parsed dotted query.
 */
package t3.utils.search;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class SearchIndexTest {

    @Test
    void searchFindsItemsMatchingAllWords() {
        Map<String, String[]> items = new LinkedHashMap<>();
        items.put("a", new String[] {"Prod", "cluster", "db1.example:27017"});
        items.put("b", new String[] {"Test", "cluster", "localhost:27017"});
        SearchIndex index = new SearchIndex();
        index.index(items.entrySet());
        // Only "a" has both "Prod" and 27017, so "b" is left out even though it matches 27017; the
        // lowercase "prod" still matches "Prod".
        assertEquals(List.of("a"), index.search(Set.of("prod", "27017")));
        // Both items contain "cluster", and the expected list keeps the order in which they were
        // put into the LinkedHashMap.
        assertEquals(List.of("a", "b"), index.search(Set.of("cluster")));
    }

    @Test
    void findMatchesLastWordOnTheItemItself() {
        SearchTermParser parser = new SearchTermParser();
        SearchIndex index = new SearchIndex();
        index.setEntries(List.of(
                new SearchEntry("orders in shop", Map.of(0, parser.parse("orders"), -1, parser.parse("shop"))),
                new SearchEntry("shop", Map.of(0, parser.parse("shop")))));
        // In "shop.ord" the last word "ord" has to match the term under key 0, the item itself. So
        // "orders in shop" is found, with "shop" under key -1, and the bare "shop" entry is not.
        assertEquals(List.of("orders in shop"), index.find(parser.parse("shop.ord")));
    }
}
