/*
 * Contract for types that check JSON text, reporting failures as DocumentParseException.
 */
package t3.utils.json;

public interface JsonValidatable {
	public boolean validateJson(String json) throws DocumentParseException;
}
