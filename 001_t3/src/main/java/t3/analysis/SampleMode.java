package t3.analysis;

/**
 * Which documents of the collection an analysis reads.
 */
public enum SampleMode {
    /** Every document matching the query. */
    ALL_DOCS,
    /** The first documents in the given (or natural) order, up to the limit. */
    FIRST_DOCS,
    /** The last documents in the given (or natural) order, up to the limit. */
    LAST_DOCS,
    /** A random sample ($sample) of the limit's size. */
    RANDOM_DOCS
}
