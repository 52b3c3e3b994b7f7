package app.utils.docsview;

/**
 * Counts of a selection about to be removed: whole documents, and fields or array elements
 * spread over other documents.
 */
public class SelectionStats {

	/** Documents selected as a whole. */
	public int documentCount;

	/** Fields and array elements selected in documents not selected as a whole. */
	public int fieldCount;

	/** Documents holding those fields and elements. */
	public int partialDocumentCount;
}
