/*
 * Parses query, update or projection text into a BSON Document through ExtendedJsonParser and
 * BsonConverter, and marks any parse error with a kind code that tells which of the three inputs
 * failed.
 */
package t3.utils.json;

import org.bson.Document;

import t3.utils.TextUtils;
import t3.utils.bson2.BsonConverter;
import t3.utils.json.mongo.ExtendedJsonParser;

public class QueryValidator extends Exception {
    /**
     * Empty text returns null without parsing. On failure the exception gets kind 0 for a query, 1
     * for an update or 2 for a projection, and is rethrown.
     */
    private static Document parseWithKind(String query, int kind) throws DocumentParseException {
        ExtendedJsonParser parser = new ExtendedJsonParser();
        if (TextUtils.isEmpty(query)) return null;
        try {
            return BsonConverter.toDocument(parser.parseDocument(query, false));
        } catch (DocumentParseException ex) {
            ex.setKind(kind);
            throw ex;
        }
    }

    public static Document parseQuery(String query) throws DocumentParseException {
        return parseWithKind(query, 0);
    }

    public static Document parseUpdate(String update) throws DocumentParseException {
        return parseWithKind(update, 1);
    }

    public static Document parseProjection(String projection) throws DocumentParseException {
        return parseWithKind(projection, 2);
    }

}
