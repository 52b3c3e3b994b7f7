package t3.utils.analysis;

import t3.utils.codec.query.CollectionCursor;

/**
 * Works through the results of a query and sums them up.
 */
@FunctionalInterface
public interface ResultProcessor {

    /**
     * Receives the whole cursor. What the returned result holds is up to the processor.
     */
    ProcessingResult process(CollectionCursor query);
}
