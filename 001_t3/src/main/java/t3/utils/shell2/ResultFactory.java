package t3.utils.shell2;

import t3.utils.codec.query.CollectionCursor;
import t3.utils.json.DocumentParseException;

/**
 * Creates a raw result object of some kind
 */
@FunctionalInterface
public interface ResultFactory {
	/**
	 * May throw DocumentParseException while building the cursor.
	 */
	public abstract CollectionCursor create()
			throws DocumentParseException;
}
