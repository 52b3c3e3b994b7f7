package t3.utils;

import com.google.common.base.Strings;
import com.mongodb.AggregationOptions;
import com.mongodb.DBRef;
import com.mongodb.DBRefCodecProvider;
import com.mongodb.MongoClient;
import com.mongodb.client.model.Collation;
import com.mongodb.client.model.CollationAlternate;
import com.mongodb.client.model.CollationCaseFirst;
import com.mongodb.client.model.CollationMaxVariable;
import com.mongodb.client.model.CollationStrength;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.bson.BSONObject;
import org.bson.BsonDbPointer;
import org.bson.BsonDocument;
import org.bson.BsonDocumentReader;
import org.bson.BsonRegularExpression;
import org.bson.Document;
import org.bson.codecs.BsonTypeClassMap;
import org.bson.codecs.BsonValueCodecProvider;
import org.bson.codecs.DecoderContext;
import org.bson.codecs.DocumentCodec;
import org.bson.codecs.DocumentCodecProvider;
import org.bson.codecs.ValueCodecProvider;
import org.bson.codecs.configuration.CodecRegistries;
import org.bson.codecs.configuration.CodecRegistry;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.bson.types.Binary;
import org.bson.types.ObjectId;

import t3.utils.index.IndexDefinition;

/**
 * Provides conversion methods for document types.
 */
public class DocumentConverter {

    private DocumentConverter() { }

    /**
     * Default codec used for JSON output.
     */
    private static final DocumentCodec defaultCodec = createCodec();

    /**
     *
     * @param indexString -- an index as defined in mongoDB.
     * @return a string representation of the index that can be used as an index name
     */
    public static String toIndexName(Document indexString) {
        // Keys are appended in the document's iteration order, so {a: 1, b: -1} gives "a_1_b_-1"
        // and reordering the fields changes the name. Values other than numbers and strings add
        // only the key and its underscore: {x: true} gives "x_".
        StringBuilder name = new StringBuilder();
        for (String key : indexString.keySet()) {
            if (name.length() > 0) {
                name.append('_');
            }
            //  append key
            name.append(key).append('_');
            //  append value
            Object object = indexString.get(key);
            if (object instanceof Number || object instanceof String) {
                // Spaces in a value become underscores: "a b" gives "a_b".
                name.append(object.toString().replace(' ', '_'));
            }
        }
        return name.toString();
    }

    /**
     * Walks a dotted path through documents and lists, where list segments must be decimal
     * indexes: "a.0.b" reads doc.a[0].b. A missing key, an explicit null, a bad or out-of-range
     * index, or a scalar before the last segment all return null, so null cannot tell these cases
     * apart.
     */
    public static Object getValueByPath(Document doc, String path) {
        if (Strings.isNullOrEmpty(path)) {
            return null;
        }

        // split drops trailing empty strings, so "a.b." is read as "a.b".
        String[] parts = path.split("\\.");
        Object current = doc;

        for (String part : parts) {
            if (current instanceof Document) {
                current = ((Document) current).get(part);
            } else if (current instanceof List) {
                try {
                    int index = Integer.parseInt(part);
                    current = ((List<?>) current).get(index);
                } catch (NumberFormatException | IndexOutOfBoundsException e) {
                    return null;
                }
            } else {
                current = null; 
            }

            if (current == null) {
                return null;
            }
        }
        return current;
    }

    /*
     * Convert a DBPointer to a DBRef object, which can be
     * passed to the driver for deserialization.
     */
    public static DBRef toDBRef(BsonDbPointer ptr) {
        String namespace = ptr.getNamespace();
        String db;
        String collection;
        // The namespace is split at the first dot only: "db.coll.sub" gives database "db" and
        // collection "coll.sub". Without a dot the whole string is the collection and the
        // reference carries no database.
        if (namespace.contains(".")) {
            db = namespace.substring(0, namespace.indexOf('.'));
            collection = namespace.substring(namespace.indexOf('.') + 1);
        } else {
            db = null;
            collection = namespace;
        }

        ObjectId oid = ptr.getId();
        DBRef dbRef;
        if (db == null) {
            dbRef = new DBRef(collection, oid);
        } else {
            dbRef = new DBRef(db, collection, oid);
        }
        return dbRef;
    }

    /**
     * Converts {@link BsonDocument} to {@link Document}
     */
    public static Document toDocument(BsonDocument bsonDocument) {
        if (bsonDocument == null) {
            return null;
        }
        // Decoding uses a fresh DocumentCodec with the driver's defaults, not the codec kept for
        // JSON output.
        DocumentCodec codec = new DocumentCodec();
        DecoderContext decoderContext = DecoderContext.builder().build();
        return codec.decode(new BsonDocumentReader(bsonDocument), decoderContext);
    }

    /**
     * An extension of Document.getEmbedded() that provides a default value when no embedded value
     * is found.
     *
     * @param doc the document
     * @param keys the list of document keys to get embedded value from
     * @param clazz the Class to cast the value to
     * @param def the default value
     * @return the embedded value, or def if no value is found
     */
    public static Object getEmbeddedOrDefault(Document doc, List<String> keys, Class<?> clazz, Object def) {
        // The default is also returned when the embedded value is present but null.
        Object result = doc.getEmbedded(keys, clazz);
        if (result != null) {
            return result;
        }
        return def;
    }

    /**
     * Removes the element at a dotted path; a path that does not resolve all the way leaves the
     * document unchanged.
     */
    public static void removeByPath(Document doc, String path) {
        if ((doc == null) || Strings.isNullOrEmpty(path)) {
            return;
        }
        
        String[] parts = path.split("\\.");
        Object current = doc;
        Object parent = null;

        for (String part : parts) {
            // After the loop, parent is the container of the last segment, which is what the
            // removal acts on.
            parent = current;

            // containsKey is required so a missing key stops the walk instead of descending into
            // null.
            if ((current instanceof Document) && ((Document) current).containsKey(part)) {
                current = ((Document) current).get(part);
            } else if (current instanceof List) {
                List<?> list = (List<?>) current;
                try {
                    current = list.get(Integer.parseInt(part));
                } catch (NumberFormatException | IndexOutOfBoundsException e) {
                    return;
                }
            } else {
                return;
            }
        }
        if (parent instanceof Document) {
            ((Document) parent).remove(parts[parts.length - 1]);
        } else if (parent instanceof List) {
            try {
                // index is a primitive int, so List.remove(int) removes by position, shifting
                // later elements down, not by value.
                int index = Integer.parseInt(parts[parts.length - 1]);
                if (index >= 0) {
                    ((List<?>) parent).remove(index);
                }
            } catch (NumberFormatException | IndexOutOfBoundsException e) {
                return;
            }
        }
    }

    /**
     * Determines if a {@code BSONObject} is empty, i.e., it does not have any keys or fields.
     * @param bsonObject    the {@code BSONObject} to check
     * @return true if {@param bsonObject} is empty, false otherwise
     */
    public static boolean isEmptyObject(final BSONObject bsonObject) {
        // A null object counts as empty.
        if (bsonObject == null) {
            return true;
        }
        Map<String,Object> map = bsonObject.toMap();
        return map.isEmpty();
    }

    /**
     *
     * @param fieldName the name of the field we're validating
     * @return the result of the check: empty name, starts with dollar sign,
     * null character in name, contains dot, or valid
     */
    public static NameCheckResult validateFieldName(String fieldName) {
        // Checks run in this order and only the first failure is reported: "$a.b" gives
        // STARTS_WITH_DOLLAR_SIGN, not CONTAINS_DOT.
        if (fieldName == null || fieldName.length() < 1) {
            return NameCheckResult.IS_EMPTY;
        } else if (fieldName.startsWith("$")) {
            return NameCheckResult.STARTS_WITH_DOLLAR_SIGN;
        } else if (fieldName.contains("\0")) {
            return NameCheckResult.CONTAINS_NULL_CHAR;
        } else if (fieldName.contains(".")) {
            return NameCheckResult.CONTAINS_DOT;
        }
        return NameCheckResult.IS_VALID;
    }


    /**
     * Tests equality of objects that represent BSON binary values, regardless of whether they're
     * represented by a {@link Binary} object or as byte arrays.
     *
     * @param a object with a value of a {@code byte[]} or {@link Binary}
     * @param b object with a value of a {@code byte[]} or {@link Binary}
     * @returns true if both variables have binary values that are equal, otherwise false
     */
    public static boolean binaryEquals(Object a, Object b) {
        // Equality is Binary.equals, which compares the subtype as well as the bytes; a raw byte[]
        // is wrapped with Binary's default subtype. Null or any other type on either side gives
        // false.
        Binary binA, binB;
        if (a instanceof byte[]) {
            binA = new Binary((byte[]) a);
        } else if (a instanceof Binary) {
            binA = (Binary) a;
        } else {
            return false;
        }

        if (b instanceof byte[]) {
            binB = new Binary((byte[]) b);
        } else if (b instanceof Binary) {
            binB = (Binary) b;
        } else {
            return false;
        }
        return binA.equals(binB);
    }

    /**
     * Tests equality of objects that represent BSON regular expressions, regardless of whether they're
     * represented by a {@link BsonRegularExpression} or a {@link java.util.regex.Pattern}.
     *
     * @param a object with a value of a {@link BsonRegularExpression} or {@link Pattern}
     * @param b object with a value of a {@link BsonRegularExpression} or {@link Pattern}
     * @returns true if both variables have regular expressions that are equal, otherwise false
     */
    public static boolean regexEquals(Object a, Object b) {
        // Patterns are compared after conversion by source text and flag string, so two patterns
        // that match the same input but are written differently are unequal.
        BsonRegularExpression regexA, regexB;
        if (a instanceof Pattern) {
            regexA = DocumentConverter.toBsonRegex((Pattern) a);
        } else if (a instanceof BsonRegularExpression) {
            regexA = (BsonRegularExpression) a;
        } else {
            return false;
        }

        if (b instanceof Pattern) {
            regexB = DocumentConverter.toBsonRegex((Pattern) b);
        } else if (b instanceof BsonRegularExpression) {
            regexB = (BsonRegularExpression) b;
        } else {
            return false;
        }
        return regexA.equals(regexB);
    }

    /**
     * True if both are equal, or are the same binary value or the same regular expression in
     * either of their driver forms.
     */
    public static boolean isEquivalentValue(Object a, Object b) {
        return Objects.equals(a, b) || binaryEquals(a, b) || regexEquals(a, b);
    }

    /**
     * True if both are numbers of the same value, whatever their types: 1, 1L and 1.0 are
     * equivalent.
     */
    public static boolean isEquivalentNumeric(Object a, Object b) {
        if (!(a instanceof Number) || !(b instanceof Number)) {
            return false;
        }
        try {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0;
        } catch (NumberFormatException e) {
            // NaN and the infinities have no decimal form.
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue()) == 0;
        }
    }

    /** The error message of a failed command's reply, with its code name when there is one. */
    public static String toErrorText(Document reply) {
        String message = reply.getString("errmsg");
        if (message == null) {
            return toJson(reply);
        }
        String codeName = reply.getString("codeName");
        return codeName == null ? message : codeName + ": " + message;
    }

    /**
     * Converts a compiled java.util.regex.Pattern to a {@code BsonRegularExpression}.
     * @param p the pattern
     * @return p converted to a {@code BsonRegularExpression}
     */
    public static BsonRegularExpression toBsonRegex(Pattern p) {
        if (p == null) {
            return null;
        }
        return new BsonRegularExpression(p.pattern(), FlagCodec.toFlagString(p.flags()));
    }

    /**
     * Converts the value of the supplied key to a JSON representation.
     * Throws IllegalStateException if a value is found that cannot be converted.
     *
     * @param doc the document containing the key/value pair
     * @param key the key to lookup
     * @return the JSON representation of doc[key]
     */
    public static String stageValueToString(Document doc, String key) {
        // A key present with a null value returns null, the same as a missing key.
        if ((doc == null) || (doc.get(key) == null)) return null;
        Object value = doc.get(key);
        String result;
        if (value instanceof Document) {
            result = DocumentConverter.toJson((Document)value);
        } else if ((value instanceof Number) || (value instanceof List) || (value instanceof String)) {
            // Numbers, lists and strings use toString rather than JSON, so strings are not quoted
            // and a list holding documents prints in Java's list form. Any other type, such as a
            // boolean, throws.
            result = value.toString();
        } else {
            throw new IllegalStateException("Illegal stage value");
        }
        return result;
    }

    /**
     * Following {@link Map#of(Object, Object)}, create a {@link Document}
     * using a form of key, value, key, value, ...
     */
    public static Document documentOf(Object... parms) {
        Document doc = new Document();
        // The odd-length check runs before any pair is added. A repeated key keeps its last value:
        // documentOf("a", 1, "a", 2) gives {a: 2}.
        if (parms.length % 2 == 1) {
            throw new IllegalArgumentException("requires String, Object pairs");
        }
        for (int i = 0; i < parms.length; i += 2) {
            if (parms[i] instanceof String) {
                doc.append((String) parms[i], parms[i + 1]);
            } else {
                throw new IllegalArgumentException("not a String: " + parms[i]);
            }
        }
        return doc;
    }

    /**
     * Create a new instance by converting the options to a document and back.
     * @return new AggregationOptions
     */
    public static AggregationOptions normalizeAggregationOptions(AggregationOptions aggOptions) {
        // The round trip always sets maxTimeMS, and a maxTime beyond the int range is narrowed by
        // toOptionalInt.
        return toAggregationOptions(aggregationOptionsToDocument(aggOptions));
    }

    public static Document orEmpty(Document doc) {
        if (doc == null) return new Document();
        return doc;
    }

    private static DocumentCodec createCodec() {
        // The registry asks providers in this order and uses the first that supplies a codec;
        // DBRefCodecProvider lets DBRef values be written in JSON output.
        CodecRegistry codecRegistries = CodecRegistries.fromProviders(
            new ValueCodecProvider(),
            new BsonValueCodecProvider(),
            new DocumentCodecProvider(),
            new DBRefCodecProvider()
        );

        return new DocumentCodec(codecRegistries, new BsonTypeClassMap());
    }

    public static DocumentCodec getCodec() {
        return defaultCodec;
    }

    public static String toJson(Document doc) {
        if (doc == null) {
            return null;
        }
        return doc.toJson(defaultCodec);
    }

    /** The document as mongo shell JSON, as a query, projection or sort is typed; "" for null. */
    public static String toShellJson(Document doc) {
        if (doc == null) {
            return "";
        }
        return doc.toJson(JsonWriterSettings.builder().outputMode(JsonMode.SHELL).build(), defaultCodec);
    }

    /**
     * Version of toJson that never throws a NullPointerException.
     * If the doc is null this method returns "{}".
     *
     * @param doc Document
     * @return json
     */
    public static String toJsonOrEmpty(Document doc) {
        return toJson(orEmpty(doc));
    }

    public static AggregationOptions toAggregationOptions(Document doc) {
        AggregationOptions.Builder builder = AggregationOptions.builder();

        // getBoolean casts, so a non-Boolean value here throws ClassCastException.
        Boolean allowDiskUse = doc.getBoolean("allowDiskUse");
        if (allowDiskUse != null) {
            builder.allowDiskUse(allowDiskUse);
        }

        Object maxTimeMS = doc.get("maxTimeMS");
        if (maxTimeMS != null) {
            // maxTimeMS and cursor.batchSize accept numbers or numeric strings; a value that
            // cannot be read as a number leaves the option unset.
            toOptionalInt(maxTimeMS).ifPresent(intVal -> builder.maxTime(intVal, TimeUnit.MILLISECONDS));
        }

        Boolean bypassDocumentValidation = doc.getBoolean("bypassDocumentValidation");
        if (bypassDocumentValidation != null) {
            builder.bypassDocumentValidation(bypassDocumentValidation);
        }

        Document cursor = doc.get("cursor", Document.class);
        if (cursor != null) {
            Object batchSize = cursor.get("batchSize");
            if (batchSize != null) {
                toOptionalInt(batchSize).ifPresent(intVal -> builder.batchSize(intVal));
            }
        }
        
        Document collation = doc.get("collation", Document.class);
        if (collation != null) {
            builder.collation(toCollation(collation));
        }

        return builder.build();
    }

    public static Document aggregationOptionsToDocument(AggregationOptions aggOptions) {
        Document doc = new Document();

        if (aggOptions.getAllowDiskUse() != null) {
            doc.put("allowDiskUse", aggOptions.getAllowDiskUse());
        }

        // Written unconditionally, unlike the other options.
        doc.put("maxTimeMS", aggOptions.getMaxTime(TimeUnit.MILLISECONDS));

        if (aggOptions.getBatchSize() != null) {
            doc.put("cursor", new Document("batchSize", aggOptions.getBatchSize()));
        }

        if (aggOptions.getBypassDocumentValidation() != null) {
            doc.put("bypassDocumentValidation", aggOptions.getBypassDocumentValidation());
        }

        if (aggOptions.getCollation() != null) {
            doc.put("collation", collationToDocument(aggOptions.getCollation()));
        }

        return doc;
    }

    public static Collation toCollation(Document doc) {
        Collation.Builder builder = Collation.builder();

        if (doc.containsKey("alternate")) {
            // Only alternate is lowercased before lookup; the other enum strings must already
            // match. A present but null alternate or strength throws NullPointerException.
            builder.collationAlternate(CollationAlternate.fromString(doc.getString("alternate").toLowerCase()));
        }
        if (doc.containsKey("backwards")) {
            builder.backwards(doc.getBoolean("backwards"));
        }
        if (doc.containsKey("caseFirst")) {
            builder.collationCaseFirst(CollationCaseFirst.fromString(doc.getString("caseFirst")));
        }
        if (doc.containsKey("caseLevel")) {
            builder.caseLevel(doc.getBoolean("caseLevel"));
        }
        if (doc.containsKey("locale")) {
            builder.locale(doc.getString("locale"));
        }
        if (doc.containsKey("maxVariable")) {
            builder.collationMaxVariable(CollationMaxVariable.fromString(doc.getString("maxVariable")));
        }
        if (doc.containsKey("normalization")) {
            builder.normalization(doc.getBoolean("normalization"));
        }
        if (doc.containsKey("numericOrdering")) {
            builder.numericOrdering(doc.getBoolean("numericOrdering"));
        }
        if (doc.containsKey("strength")) {
            // getInteger casts, so a strength stored as a double throws ClassCastException.
            builder.collationStrength(CollationStrength.fromInt(doc.getInteger("strength")));
        }

        return builder.build();
    }

    /**
     * Uses the same keys that toCollation reads, so the result can be converted back with
     * toCollation.
     */
    public static Document collationToDocument(Collation collation) {
        Document doc = new Document();

        if (collation.getLocale() != null) {
            doc.put("locale", collation.getLocale());
        }
        if (collation.getCaseLevel() != null) {
            doc.put("caseLevel", collation.getCaseLevel());
        }
        if (collation.getCaseFirst() != null) {
            doc.put("caseFirst", collation.getCaseFirst().getValue());
        }
        if (collation.getStrength() != null) {
            doc.put("strength", collation.getStrength().getIntRepresentation());
        }
        if (collation.getNumericOrdering() != null) {
            doc.put("numericOrdering", collation.getNumericOrdering());
        }
        if (collation.getAlternate() != null) {
            doc.put("alternate", collation.getAlternate().getValue());
        }
        if (collation.getMaxVariable() != null) {
            doc.put("maxVariable", collation.getMaxVariable().getValue());
        }
        if (collation.getBackwards() != null) {
            doc.put("backwards", collation.getBackwards());
        }
        if (collation.getNormalization() != null) {
            doc.put("normalization", collation.getNormalization());
        }

        return doc;
    }

    /**
     * Conversion method for integer values; strings are parsed as numbers first.
     *
     * @param value the Object to be converted
     * @return value converted to an int if possible
     */
    public static Optional<Integer> toOptionalInt(Object value) {
        // Doubles are truncated toward zero (2.9 gives 2) and longs outside the int range wrap,
        // since intValue narrows. A string that TextUtils.parseNumber does not turn into a Number
        // gives an empty result.
        if (value instanceof String) {
            value = TextUtils.parseNumber((String) value);
        }
        Integer intValue = null;
        if (value instanceof Number) {
            intValue = ((Number) value).intValue();
        }
        return Optional.ofNullable(intValue);
    }

    /**
     * Returns the collation of the "_id_" index of the collection.
     *
     * @param client MongoClient to query MongoDB instance
     * @param dbName current database name
     * @param collectionName current collection name
     * @return default collation for the collection
     */
    public static Collation indexCollation(MongoClient client, final String dbName, final String collectionName) {
        // "_id_" is the name of the collection's default index on _id; the collation is read from
        // that index definition.
        IndexDefinition indexDef = IndexDefinition.loadIndex(client, dbName, collectionName, "_id_");

        return indexDef.getCollation();
    }
}
