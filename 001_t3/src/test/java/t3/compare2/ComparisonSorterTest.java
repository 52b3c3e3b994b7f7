/*
 * Checks that ComparisonSorter orders comparison entries by left database, then left collection,
 * then right database, then right collection. The input is shuffled so that each of the four keys
 * decides at least one pair.
 */
package t3.compare2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import t3.compare.gui.model.ComparisonEntry;
import t3.compare.model.ComparisonConfig;
import t3.compare.model.ObjectLocation;

class ComparisonSorterTest {

    /**
     * Builds an entry whose config holds only the two locations; the other config slots are null
     * and the last flag is true.
     */
    private static ComparisonEntry entry(String leftDb, String leftColl, String rightDb, String rightColl) {
        return new ComparisonEntry(new ComparisonConfig(new ObjectLocation(leftDb, leftColl), new ObjectLocation(rightDb, rightColl),
                null, null, null, null, true));
    }

    @Test
    void ordersByLeftThenRightDatabaseAndCollection() {
        List<ComparisonEntry> entries = new ArrayList<>(List.of(entry("b", "a", "x", "x"), entry("a", "b", "y", "y"),
                entry("a", "b", "x", "z"), entry("a", "b", "x", "y"), entry("a", "a", "z", "z")));

        entries.sort(new ComparisonSorter(null));

        // Traced: "a.a" leads on its left collection. Among the three "a.b" entries, right
        // database x comes before y, and x.y comes before x.z on the right collection.
        assertEquals(List.of("a.a -> z.z", "a.b -> x.y", "a.b -> x.z", "a.b -> y.y", "b.a -> x.x"),
                entries.stream().map(e -> e.getLeft() + " -> " + e.getRight()).collect(Collectors.toList()));
    }
}
