package t3.utils.mongo.cursor;

import org.apache.commons.math3.util.Pair;

import app.utils.document.RootDocument;

/**
 * Turns the cached collection stats of a namespace into the figures a reader sizes its batches by.
 */
public final class PageSizing {

    private PageSizing() {
    }

    /**
     * Figures of one collection, taken from DocumentCache.getStats.
     */
    public static final class PageStats {

        /** "count" of the collStats document. */
        public final Long documentCount;
        /** "avgObjSize" of the collStats document, in bytes. */
        public final Integer averageSize;
        /** Average latency of the stats requests in milliseconds (the Pair's second value). */
        public final Integer pageSize;

        PageStats(Long documentCount, Integer averageSize, Integer pageSize) {
            this.documentCount = documentCount;
            this.averageSize = averageSize;
            this.pageSize = pageSize;
        }
    }

    /**
     * @param cachedStats the collStats document paired with the average request latency, or null
     * @return null when there are no stats (no pair, or no count or average object size in it; an
     * empty collection has no average object size, which some servers give as 0)
     */
    public static PageStats toPageStats(Pair cachedStats) {
        if (cachedStats == null) {
            return null;
        }
        // The pair's first value must be a RootDocument, or this cast throws.
        final RootDocument stats = (RootDocument) cachedStats.getFirst();
        final Object count = stats.get("count");
        final Object avgObjSize = stats.get("avgObjSize");
        // Any Number type is accepted. A fractional avgObjSize is truncated by intValue, so 0.5
        // bytes becomes 0 and counts as no stats.
        if (!(count instanceof Number) || !(avgObjSize instanceof Number) || ((Number) avgObjSize).intValue() == 0) {
            return null;
        }
        // The latency is cast to Integer and may be null; it is passed on as is.
        return new PageStats(((Number) count).longValue(), ((Number) avgObjSize).intValue(),
                (Integer) cachedStats.getSecond());
    }

    /**
     * Kilobytes read per second when each round trip of latencyMillis milliseconds brings one
     * kilobyte: 1 ms gives 1000.
     */
    public static double readRate(int latencyMillis) {
        // Double division, so 4 ms gives 250 and 0 ms gives positive infinity rather than an
        // exception.
        return 1000.0 / latencyMillis;
    }
}
