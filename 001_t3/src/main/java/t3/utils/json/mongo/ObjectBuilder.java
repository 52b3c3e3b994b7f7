/*
 * Recognizes MongoDB extended-JSON wrapper objects such as {"$oid": ...} or {"$date": ...} and
 * turns them into BSON driver values. There are two parallel families: the deprecated ones read a
 * BSONObject and return the bare value, while the private field ones read a CollectionItem tree
 * and wrap the value in a DocumentField tagged with a FieldType. parseExtendedValue and parseField
 * try each parser of their family in turn and return the first non-null result. The parsers signal
 * a shape that does not match, or a value they cannot parse, by returning null, and they catch the
 * parse exceptions they expect.
 */
package t3.utils.json.mongo;

import com.google.common.io.BaseEncoding;
import com.mongodb.DBRef;

import java.time.Instant;
import java.util.Date;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.bson.BSONObject;
import org.bson.BsonRegularExpression;
import org.bson.BsonTimestamp;
import org.bson.BsonUndefined;
import org.bson.Document;
import org.bson.types.BSONTimestamp;
import org.bson.types.Binary;
import org.bson.types.Code;
import org.bson.types.CodeWScope;
import org.bson.types.CodeWithScope;
import org.bson.types.Decimal128;
import org.bson.types.MaxKey;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;
import org.bson.types.Symbol;

import t3.utils.FlagCodec;
import app.utils.document.CollectionItem;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.utils.bson2.BsonConverter;

public class ObjectBuilder {
    /**
     * Each parser needs its own set of keys, for example exactly {$binary, $type} or a lone $oid.
     * So at most one can match a given object, and the order of the attempts does not change the
     * result. The symbol parser comes last and its null passes straight through, so a null here
     * means no wrapper matched.
     */
    @Deprecated
    static Object parseExtendedValue(BSONObject object) {
        ObjectId id = parseObjectId(object);
        if (id != null) {
            return id;
        }

        Integer integer = parseInt(object);
        if (integer != null) {
            return integer;
        }

        Long l = parseLong(object);
        if (l != null) {
            return l;
        }

        Decimal128 decimal = parseDecimal(object);
        if (decimal != null) {
            return decimal;
        }

        Date date = parseDate(object);
        if (date != null) {
            return date;
        }

        Binary binary = parseBinary(object);
        if (binary != null) {
            return binary;
        }

        BSONTimestamp timestamp = parseTimestamp(object);
        if (timestamp != null) {
            return timestamp;
        }

        Pattern pattern = parsePattern(object);
        if (pattern != null) {
            return pattern;
        }

        DBRef ref = parseDbRef(object);
        if (ref != null) {
            return ref;
        }

        Code code = parseCode(object);
        if (code != null) {
            return code;
        }

        CodeWScope scope = parseCodeWithScope(object);
        if (scope != null) {
            return scope;
        }

        MinKey key = parseMinKey(object);
        if (key != null) {
            return key;
        }

        MaxKey key1 = parseMaxKey(object);
        if (key1 != null) {
            return key1;
        }

        BsonUndefined undefined = parseUndefined(object);
        if (undefined != null) {
            return undefined;
        }

        return parseSymbol(object);
    }

    /**
     * Works like parseExtendedValue on CollectionItem trees, using the same disjoint checks on
     * child count and child names. It returns null for an item that is not a wrapper, such as a
     * plain object with ordinary field names.
     */
    static DocumentField parseField(CollectionItem field) {
        DocumentField objectIdField = parseObjectIdField(field);
        if (objectIdField != null) {
            return objectIdField;
        }
        DocumentField intField = parseIntField(field);
        if (intField != null) {
            return intField;
        }
        DocumentField longField = parseLongField(field);
        if (longField != null) {
            return longField;
        }
        DocumentField decimalField = parseDecimalField(field);
        if (decimalField != null) {
            return decimalField;
        }
        DocumentField dateField = parseDateField(field);
        if (dateField != null) {
            return dateField;
        }
        DocumentField binaryField = parseBinaryField(field);
        if (binaryField != null) {
            return binaryField;
        }
        DocumentField timestampField = parseTimestampField(field);
        if (timestampField != null) {
            return timestampField;
        }
        DocumentField regexField = parseRegexField(field);
        if (regexField != null) {
            return regexField;
        }
        DocumentField dbRefField = parseDbRefField(field);
        if (dbRefField != null) {
            return dbRefField;
        }
        DocumentField codeField = parseCodeField(field);
        if (codeField != null) {
            return codeField;
        }
        DocumentField codeWithScopeField = parseCodeWithScopeField(field);
        if (codeWithScopeField != null) {
            return codeWithScopeField;
        }
        DocumentField minKeyField = parseMinKeyField(field);
        if (minKeyField != null) {
            return minKeyField;
        }
        DocumentField maxKeyField = parseMaxKeyField(field);
        if (maxKeyField != null) {
            return maxKeyField;
        }
        DocumentField undefinedField = parseUndefinedField(field);
        if (undefinedField != null) {
            return undefinedField;
        }

        return parseSymbolField(field);
    }

    /**
     * Accepts {$date: string}, parsed by MongoShellParser.parseInstant, or {$date: number}, read
     * as milliseconds since the epoch. longValue truncates a fraction, so 1500.9 becomes 1500 ms.
     * Any other value type, a string that does not parse, or an extra key yields null.
     */
    @Deprecated
    static Date parseDate(BSONObject object) {
        if (object.containsField("$date") && object.keySet().size() == 1) {
            Object o = object.get("$date");
            if (o instanceof String) {
                Instant instant = MongoShellParser.parseInstant((String) o);
                if (instant != null) {
                    return Date.from(instant);
                }
            } else if (o instanceof Number) {
                return new Date(((Number) o).longValue());
            }
        }

        return null;
    }

    /**
     * Follows the same rules as parseDate. The inner return handles a lone $date child whose value
     * is neither a parsable string nor a number.
     */
    private static DocumentField parseDateField(CollectionItem field) {
        if (field.getChildren().size() == 1 && field.getChild("$date") != null) {
            if (field.getChild("$date").getValue() instanceof String) {
                Instant instant = MongoShellParser.parseInstant((String) field.getChild("$date").getValue());
                if (instant != null) {
                    return new DocumentField(field.getName(), FieldType.DATE, Date.from(instant));
                }
            } else if (field.getChild("$date").getValue() instanceof Number) {
                Number value = (Number) field.getChild("$date").getValue();
                return new DocumentField(field.getName(), FieldType.DATE, new Date(value.longValue()));
            }

            return null;
        }
        return null;
    }

    /**
     * $regex and $options must both be strings and must be the only two keys. Each option
     * character goes through FlagCodec.flagValue and is OR-ed into the flags passed to
     * Pattern.compile. The first character that maps to zero stops the scan, so options after it
     * are dropped rather than rejected.
     */
    @Deprecated
    static Pattern parsePattern(BSONObject object) {
        if (object.containsField("$regex") && object.containsField("$options") && object.keySet().size() == 2) {
            Object o = object.get("$regex");
            Object options = object.get("$options");
            if (o instanceof String && options instanceof String) {
                char[] cs;
                int i = 0;
                cs = ((String) options).toCharArray();
                for (char b : cs) {
                    int flag = FlagCodec.flagValue(b);
                    if (flag == 0) {
                        break;
                    }
                    i |= flag;
                }
                // If Pattern.compile rejects the pattern or the flag combination, the catches fall
                // through to the final null instead of letting the exception out.
                try {
                    return Pattern.compile((String) o, i);
                } catch (PatternSyntaxException | StringIndexOutOfBoundsException ignored) {
                } catch (IllegalArgumentException ignored) {

                }
            }
        }

        return null;
    }

    /**
     * Unlike parsePattern, nothing is compiled or checked here. The raw pattern and options
     * strings go into a BsonRegularExpression, so an invalid expression still produces a field.
     */
    private static DocumentField parseRegexField(CollectionItem field) {
        if (field.getChildren().size() == 2 && field.getChild("$regex") != null && field.getChild("$options") != null) {
            if (field.getChild("$regex").getValue() instanceof String && field.getChild("$options").getValue() instanceof String) {
                String value = (String) field.getChild("$regex").getValue();
                String value1 = (String) field.getChild("$options").getValue();
                return new DocumentField(field.getName(), FieldType.REGEX, new BsonRegularExpression(value, value1));
            }
            return null;
        }
        return null;
    }

    /**
     * Expects {$timestamp: {t: n, i: m}} with exactly those keys at both levels. Both numbers are
     * narrowed with intValue, so 5.7 becomes 5 and a long beyond int range wraps.
     */
    @Deprecated
    static BSONTimestamp parseTimestamp(BSONObject object) {
        if (object.containsField("$timestamp") && object.keySet().size() == 1) {
            Object o = object.get("$timestamp");
            if (o instanceof BSONObject) {
                BSONObject timestamp = (BSONObject) o;
                if (timestamp.containsField("t") && timestamp.containsField("i") && timestamp.keySet().size() == 2) {
                    Object time = timestamp.get("t");
                    Object increment = timestamp.get("i");
                    if (time instanceof Number && increment instanceof Number) {
                        return new BSONTimestamp(((Number) time).intValue(), ((Number) increment).intValue());
                    }

                }
            }
        }

        return null;
    }

    /**
     * The $timestamp child itself must be a CollectionItem, because its own children hold t and i.
     * Scalar wrappers, by contrast, are read through getValue. Any other child type returns null
     * before the cast.
     */
    private static DocumentField parseTimestampField(CollectionItem field) {
        if (field.getChildren().size() == 1 && field.getChild("$timestamp") != null) {
            if (!(field.getChild("$timestamp") instanceof CollectionItem)) {
                return null;
            }

            CollectionItem child = (CollectionItem) field.getChild("$timestamp");
            if (child.getChildren().size() == 2 && child.getChild("t") != null && child.getChild("i") != null) {
                if (child.getChild("t").getValue() instanceof Number && child.getChild("i").getValue() instanceof Number) {
                    Number value = (Number) child.getChild("t").getValue();
                    Number value1 = (Number) child.getChild("i").getValue();

                    return new DocumentField(field.getName(), FieldType.TIMESTAMP, new BsonTimestamp(value.intValue(), value1.intValue()));
                }
                return null;
            }
            return null;
        }
        return null;
    }

    /**
     * Matches only a lone $code string. An object that also has $scope has two keys, so it is left
     * for parseCodeWithScope.
     */
    @Deprecated
    static Code parseCode(BSONObject object) {
        if (object.containsField("$code") && object.keySet().size() == 1) {
            Object o = object.get("$code");
            if (!(o instanceof String)) {
                return null;
            }
            object.get("$scope");
            return new Code((String) o);
        }

        return null;
    }

    private static DocumentField parseCodeField(CollectionItem field) {
        if (field.getChildren().size() == 1 && field.getChild("$code") != null) {
            if (!(field.getChild("$code").getValue() instanceof String)) {
                return null;
            }
            String value = (String) field.getChild("$code").getValue();
            return new DocumentField(field.getName(), FieldType.CODE, new Code(value));
        }
        return null;
    }

    /**
     * Requires exactly $code and $scope, with a string code and a BSONObject scope. Either type
     * check failing returns null.
     */
    @Deprecated
    static CodeWScope parseCodeWithScope(BSONObject object) {
        if (object.containsField("$code") && object.containsField("$scope") && object.keySet().size() == 2) {
            Object o = object.get("$code");
            if (!(o instanceof String)) {
                return null;
            }
            Object scope = object.get("$scope");
            if (!(scope instanceof BSONObject)) {
                return null;
            }

            return new CodeWScope((String) o, (BSONObject) scope);
        }

        return null;
    }

    private static DocumentField parseCodeWithScopeField(CollectionItem field) {
        if (field.getChildren().size() == 2 && field.getChild("$code") != null && field.getChild("$scope") != null) {
            if (field.getChild("$code").getValue() instanceof String && field.getChild("$scope") instanceof CollectionItem) {
                String value = (String) field.getChild("$code").getValue();
                Document document = BsonConverter.toDocument((CollectionItem) field.getChild("$scope"));
                return new DocumentField(field.getName(), FieldType.CODE_WITH_SCOPE, new CodeWithScope(value, document));
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Only a string payload is parsed, so {$numberInt: 5} with a numeric value yields null.
     * Out-of-range text such as "2147483648" makes Integer.parseInt throw NumberFormatException,
     * which is swallowed, and the method falls through to null.
     */
    @Deprecated
    static Integer parseInt(BSONObject object) {
        if (object.containsField("$numberInt") && object.keySet().size() == 1) {
            Object o = object.get("$numberInt");
            if (o instanceof String) {
                try {
                    return Integer.parseInt((String) o);
                } catch (NumberFormatException ignored) {
                }
            }
        }

        return null;
    }

    /**
     * Uses the same string-only and overflow rules as parseInt, but returns the null directly from
     * the catch.
     */
    private static DocumentField parseIntField(CollectionItem field) {
        if (field.getChildren().size() == 1 && field.getChild("$numberInt") != null) {
            if (!(field.getChild("$numberInt").getValue() instanceof String)) {
                return null;
            }

            String value = (String) field.getChild("$numberInt").getValue();
            try {
                return new DocumentField(field.getName(), FieldType.NUMBER_INT, Integer.parseInt(value));
            } catch (NumberFormatException ignored) {
                return null;
            }
        }
        return null;
    }

    /**
     * Decimal128.parse reads the string. A NumberFormatException from malformed text becomes null.
     */
    @Deprecated
    static Decimal128 parseDecimal(BSONObject object) {
        if (object.containsField("$numberDecimal") && object.keySet().size() == 1) {
            Object o = object.get("$numberDecimal");
            if (o instanceof String) {
                try {
                    return Decimal128.parse((String) o);
                } catch (NumberFormatException ignored) {
                }
            }
        }

        return null;
    }

    private static DocumentField parseDecimalField(CollectionItem field) {
        if (field.getChildren().size() == 1 && field.getChild("$numberDecimal") != null) {
            if (!(field.getChild("$numberDecimal").getValue() instanceof String)) {
                return null;
            }

            String value = (String) field.getChild("$numberDecimal").getValue();
            try {
                return new DocumentField(field.getName(), FieldType.NUMBER_DECIMAL, Decimal128.parse(value));
            } catch (NumberFormatException ignored) {
                return null;
            }
        }
        return null;
    }

    /**
     * As with parseInt, the payload must be a string. "9223372036854775808" exceeds
     * Long.MAX_VALUE, so parsing fails and the method returns null.
     */
    @Deprecated
    static Long parseLong(BSONObject object) {
        if (object.containsField("$numberLong") && object.keySet().size() == 1) {
            Object o = object.get("$numberLong");
            if (o instanceof String) {
                try {
                    return Long.parseLong((String) o);
                } catch (NumberFormatException ignored) {
                }
            }
        }

        return null;
    }

    private static DocumentField parseLongField(CollectionItem field) {
        if (field.getChildren().size() == 1 && field.getChild("$numberLong") != null) {
            if (!(field.getChild("$numberLong").getValue() instanceof String)) {
                return null;
            }

            String value = (String) field.getChild("$numberLong").getValue();
            try {
                return new DocumentField(field.getName(), FieldType.NUMBER_LONG, Long.parseLong(value));
            } catch (NumberFormatException ignored) {
                return null;
            }
        }
        return null;
    }

    /**
     * new ObjectId(String) throws IllegalArgumentException for anything that is not a 24-digit
     * hexadecimal id. That exception is mapped to null.
     */
    @Deprecated
    static ObjectId parseObjectId(BSONObject object) {
        if (object.containsField("$oid") && object.keySet().size() == 1) {
            Object o = object.get("$oid");
            if (o instanceof String) {
                try {
                    return new ObjectId((String) o);
                } catch (IllegalArgumentException ignored) {
                }
            }
        }

        return null;
    }

    private static DocumentField parseObjectIdField(CollectionItem field) {
        if (field.getChildren().size() == 1 && field.getChild("$oid") != null) {
            if (!(field.getChild("$oid").getValue() instanceof String)) {
                return null;
            }

            String value = (String) field.getChild("$oid").getValue();
            try {
                return new DocumentField(field.getName(), FieldType.OBJECT_ID, new ObjectId(value));
            } catch (IllegalArgumentException ignored) {
                return null;
            }
        }
        return null;
    }

    /**
     * Requires exactly $binary and $type. The payload must be base64, and any decode failure
     * returns null. The subtype must be a two-character hex string, parsed by Byte.parseByte with
     * radix 16. That parse accepts "00" to "7f" but rejects "80" and above, because 0x80 is 128
     * and does not fit in a signed byte.
     */
    @Deprecated
    static Binary parseBinary(BSONObject object) {
        if (object.containsField("$binary") && object.containsField("$type") && object.keySet().size() == 2) {
            Object o = object.get("$binary");
            if (!(o instanceof String)) {
                return null;
            }
            byte[] bytes;
            try {
                bytes = BaseEncoding.base64().decode((String) o);
            } catch (Exception ignored) {
                return null;
            }
            Object type = object.get("$type");
            if (!(type instanceof String)) {
                return null;
            }

            String s = (String) type;
            if (s.length() != 2) {
                return null;
            }

            byte parseByte;
            try {
                parseByte = Byte.parseByte(s, 16);
            } catch (NumberFormatException ignored) {
                return null;
            }

            return new Binary(parseByte, bytes);
        }

        return null;
    }

    /**
     * Differs from parseBinary in two ways. A payload that is not base64 gets a second try as
     * base16, and the subtype string has no length check, so "5" gives subtype 5. The signed-byte
     * limit still makes "80" and above return null.
     */
    private static DocumentField parseBinaryField(CollectionItem field) {
        if (field.getChildren().size() == 2 && field.getChild("$binary") != null && field.getChild("$type") != null) {
            if (field.getChild("$binary").getValue() instanceof String && field.getChild("$type").getValue() instanceof String) {
                String value = (String) field.getChild("$binary").getValue();
                byte[] bytes;
                try {
                    bytes = BaseEncoding.base64().decode(value);
                } catch (Exception ignored) {
                    try {
                        bytes = BaseEncoding.base16().decode(value);
                    } catch (Exception ignored1) {
                        return null;
                    }
                }
                String value1 = (String) field.getChild("$type").getValue();
                byte parseByte;
                try {
                    parseByte = Byte.parseByte(value1, 16);
                } catch (NumberFormatException ignored) {
                    return null;
                }

                return new DocumentField(field.getName(), FieldType.BINARY, new Binary(parseByte, bytes));
            }
            return null;
        }
        return null;
    }

    /**
     * Matches any object that holds $ref and $id, without checking how many keys it has. A string
     * $db selects the three-argument DBRef; a missing or non-string $db falls back to the
     * two-argument form. $id is passed on with whatever type it has.
     */
    @Deprecated
    static DBRef parseDbRef(BSONObject object) {
        if (object.containsField("$ref") && object.containsField("$id")) {
            Object o = object.get("$ref");
            if (!(o instanceof String)) {
                return null;
            }
            Object db = object.get("$db");
            if (db == null || !(db instanceof String)) {
                return new DBRef((String) o, object.get("$id"));
            } else {
                return new DBRef((String) db, (String) o, object.get("$id"));
            }
        }

        return null;
    }

    /**
     * Accepts two or three children. A third child that is not a string $db does not block the
     * match, and the two-argument DBRef is built.
     */
    private static DocumentField parseDbRefField(CollectionItem field) {
        if (field.getChildren().size() != 2 && field.getChildren().size() != 3) {
            return null;
        }
        if (field.getChild("$ref") != null && field.getChild("$id") != null) {
            if (!(field.getChild("$ref").getValue() instanceof String)) {
                return null;
            }
            String value = (String) field.getChild("$ref").getValue();
            Object value1 = field.getChild("$id").getValue();

            DBRef ref;
            if (field.getChild("$db") != null && field.getChild("$db").getValue() instanceof String) {
                String value2 = (String) field.getChild("$db").getValue();
                ref = new DBRef(value2, value, value1);
            } else {
                ref = new DBRef(value, value1);
            }
            return new DocumentField(field.getName(), FieldType.DBREF, ref);
        } else {
            return null;
        }
    }

    /**
     * The marker must be the Integer 1. A Long 1L or a Double 1.0 fails the instanceof test, and
     * the method returns null.
     */
    @Deprecated
    static MinKey parseMinKey(BSONObject object) {
        if (object.containsField("$minKey") && object.keySet().size() == 1) {
            Object o = object.get("$minKey");
            if (o instanceof Integer && ((Integer) o) == 1) {
                return new MinKey();
            }
        }

        return null;
    }

    private static DocumentField parseMinKeyField(CollectionItem field) {
        if (field.getChildren().size() == 1 && field.getChild("$minKey") != null) {
            if (!(field.getChild("$minKey").getValue() instanceof Integer)) {
                return null;
            }

            Integer value = (Integer) field.getChild("$minKey").getValue();
            if (value != null && value == 1) {
                return new DocumentField(field.getName(), FieldType.MIN_KEY, new MinKey());
            }

            return null;
        }
        return null;
    }

    /**
     * Applies the same Integer-1 rule as parseMinKey, for $maxKey.
     */
    @Deprecated
    static MaxKey parseMaxKey(BSONObject object) {
        if (object.containsField("$maxKey") && object.keySet().size() == 1) {
            Object o = object.get("$maxKey");
            if (o instanceof Integer && ((Integer) o) == 1) {
                return new MaxKey();
            }
        }

        return null;
    }

    private static DocumentField parseMaxKeyField(CollectionItem field) {
        if (field.getChildren().size() == 1 && field.getChild("$maxKey") != null) {
            if (!(field.getChild("$maxKey").getValue() instanceof Integer)) {
                return null;
            }

            Integer value = (Integer) field.getChild("$maxKey").getValue();
            if (value != null && value == 1) {
                return new DocumentField(field.getName(), FieldType.MAX_KEY, new MaxKey());
            }

            return null;
        }
        return null;
    }

    /**
     * Only {$undefined: true} matches. False or a non-Boolean value yields null.
     */
    @Deprecated
    static BsonUndefined parseUndefined(BSONObject object) {
        if (object.containsField("$undefined") && object.keySet().size() == 1) {
            Object o = object.get("$undefined");
            if (o instanceof Boolean && ((Boolean) o)) {
                return new BsonUndefined();
            }
        }

        return null;
    }

    private static DocumentField parseUndefinedField(CollectionItem field) {
        if (field.getChildren().size() == 1 && field.getChild("$undefined") != null) {
            if (!(field.getChild("$undefined").getValue() instanceof Boolean)) {
                return null;
            }

            if ((Boolean) field.getChild("$undefined").getValue()) {
                return new DocumentField(field.getName(), FieldType.UNDEFINED, new BsonUndefined());
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Checks only that there is one key and that the value stored under $symbol is a String. An
     * object whose single key is something else gives no String from that lookup, so the method
     * returns null.
     */
    @Deprecated
    private static Symbol parseSymbol(BSONObject object) {
        if (object.keySet().size() != 1) {
            return null;
        }

        if (!(object.get("$symbol") instanceof String)) {
            return null;
        }

        return new Symbol((String) object.get("$symbol"));
    }

    /**
     * Handles the field form of parseSymbol: a single $symbol child with a string value.
     */
    private static DocumentField parseSymbolField(CollectionItem field) {
        if (field.getChildren().size() == 1 && field.getChild("$symbol") != null) {
            if (!(field.getChild("$symbol").getValue() instanceof String)) {
                return null;
            }

            String value = (String) field.getChild("$symbol").getValue();
            return new DocumentField(field.getName(), FieldType.SYMBOL, new Symbol(value));
        }
        return null;
    }
}
