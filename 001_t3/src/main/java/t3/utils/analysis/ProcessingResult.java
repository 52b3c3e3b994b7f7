package t3.utils.analysis;

/**
 * What a {@link ResultProcessor} made of a query's results.
 */
public interface ProcessingResult {
}
