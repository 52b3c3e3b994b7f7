/*
 * Checks the two totals that MatchStatistics.countMatchPairs gives for two duplicate groups with
 * several source and target ids each.
 */
package t3.compare.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.apache.commons.math3.util.Pair;
import org.junit.jupiter.api.Test;

import t3.compare.model.DuplicateGroup;

class MatchStatisticsTest {

    @Test
    void countsDocumentsInMultipleMatchGroups() {
        DuplicateGroup first = new DuplicateGroup(Map.of("k", 1));
        first.getSourceIds().add("s1");
        first.getTargetIds().addAll(List.of("t1", "t2"));
        DuplicateGroup second = new DuplicateGroup(Map.of("k", 2));
        second.getSourceIds().addAll(List.of("s2", "s3"));
        second.getTargetIds().addAll(List.of("t3", "t4", "t5"));

        Pair<Long, Long> counts = MatchStatistics.countMatchPairs(List.of(first, second));

        // The first total counts the source ids of both groups, 1 + 2 = 3; the second counts their
        // target ids, 2 + 3 = 5.
        assertEquals(3L, counts.getFirst());
        assertEquals(5L, counts.getSecond());
    }
}
