/*
 * Maps a MongoDB value onto the Java class each SqlType carries, with convert dispatching on the
 * target type to one helper per type. The non-text helpers return null when they have no rule for
 * the value's class or the value does not fit. convert wraps that null in a SqlValue rather than
 * throwing. TEXT falls back to the relaxed JSON form for classes that have no direct text form.
 */
package t3.veltavio.tosql;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.regex.Pattern;

import org.bson.BsonTimestamp;
import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.bson.types.Binary;
import org.bson.types.Code;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;
import org.bson.types.Symbol;

import app.utils.document.DocumentField;

/**
 * Converts MongoDB field values to values of a given SQL type. A value that the type cannot hold
 * becomes a SqlValue holding null, which callers report as a truncation.
 */
public final class SqlValueConverter {

    private static final JsonWriterSettings JSON_SETTINGS = JsonWriterSettings.builder()
            .outputMode(JsonMode.RELAXED).build();

    private SqlValueConverter() {
    }

    public static SqlValue convert(SqlType type, DocumentField field) {
        // A missing field converts like a null value.
        return convert(type, field == null ? null : field.getValue());
    }

    public static SqlValue convert(SqlType type, Object value) {
        // A null input gives a SqlValue holding null for any type, without reaching a helper.
        if (value == null) {
            return new SqlValue(type, null);
        }
        switch (type) {
            case TEXT:
                return new SqlValue(type, toText(value));
            case JSON:
                return new SqlValue(type, toJson(value));
            case BOOL:
                return new SqlValue(type, toBoolean(value));
            case BYTES:
                return new SqlValue(type, toBytes(value));
            case OBJECT_ID:
                return new SqlValue(type, toObjectIdBytes(value));
            case TIMESTAMP:
                return new SqlValue(type, toDate(value));
            case DOUBLE:
                return new SqlValue(type, toDouble(value));
            case INT32: {
                Long l = toLong(value);
                // Narrowed only when the whole-number long fits in an int: 2147483647 stays,
                // 3000000000 becomes null, and a fractional 2.5 is already null from toLong.
                return new SqlValue(type, l != null && l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE
                        ? Integer.valueOf(l.intValue()) : null);
            }
            case INT64:
                return new SqlValue(type, toLong(value));
            default:
                throw new IllegalArgumentException("Unhandled SQL type " + type);
        }
    }

    /**
     * The value as JSON text (relaxed extended JSON for BSON types).
     */
    static String toJson(Object value) {
        if (value instanceof Document) {
            return ((Document) value).toJson(JSON_SETTINGS);
        }
        // Wrapped in a document so any BSON value can be written, then unwrapped: {"v": ...}
        String wrapped = new Document("v", value).toJson(JSON_SETTINGS);
        // Keeps what lies between the first colon, which follows the key v, and the closing brace,
        // then trims it: {"v": 12} gives 12.
        return wrapped.substring(wrapped.indexOf(':') + 1, wrapped.lastIndexOf('}')).trim();
    }

    private static String toText(Object value) {
        if (value instanceof String) {
            return (String) value;
        } else if (value instanceof ObjectId) {
            return ((ObjectId) value).toHexString();
        } else if (value instanceof Pattern) {
            return ((Pattern) value).pattern();
        } else if (value instanceof Code) {
            return ((Code) value).getCode();
        } else if (value instanceof Symbol) {
            return ((Symbol) value).getSymbol();
        } else if (value instanceof Number || value instanceof Boolean) {
            return value.toString();
        }
        // Any other class, such as a Document, list, Date or Binary, is written as JSON text.
        return toJson(value);
    }

    private static Boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        } else if (value instanceof Number) {
            // Any nonzero number is true: 0 and 0.0 give false, -2 gives true.
            return ((Number) value).doubleValue() != 0;
        }
        return null;
    }

    private static byte[] toBytes(Object value) {
        if (value instanceof Binary) {
            return ((Binary) value).getData();
        } else if (value instanceof byte[]) {
            return (byte[]) value;
        } else if (value instanceof ObjectId) {
            return ((ObjectId) value).toByteArray();
        } else if (value instanceof String) {
            return ((String) value).getBytes(StandardCharsets.UTF_8);
        }
        return null;
    }

    private static byte[] toObjectIdBytes(Object value) {
        if (value instanceof ObjectId) {
            return ((ObjectId) value).toByteArray();
        } else if (value instanceof String && ObjectId.isValid((String) value)) {
            return new ObjectId((String) value).toByteArray();
        }
        return null;
    }

    private static Date toDate(Object value) {
        if (value instanceof Date) {
            return (Date) value;
        } else if (value instanceof BsonTimestamp) {
            // The BsonTimestamp time is in seconds, and multiplying by 1000L widens to long before
            // the product can overflow an int. For example, 1700 gives a Date at 1700000 ms, and
            // the increment part is dropped.
            return new Date(((BsonTimestamp) value).getTime() * 1000L);
        } else if (value instanceof ObjectId) {
            return ((ObjectId) value).getDate();
        }
        return null;
    }

    private static Double toDouble(Object value) {
        if (value instanceof Decimal128) {
            // Checked before the general Number case so the value goes through BigDecimal.
            return ((Decimal128) value).bigDecimalValue().doubleValue();
        } else if (value instanceof Number) {
            return ((Number) value).doubleValue();
        } else if (value instanceof Boolean) {
            return (Boolean) value ? 1.0 : 0.0;
        } else if (value instanceof String) {
            try {
                // A string that does not parse, such as "abc", gives null instead of an exception.
                return Double.parseDouble((String) value);
            } catch (NumberFormatException ex) {
                return null;
            }
        }
        return null;
    }

    /**
     * Whole numbers only: a fractional double or decimal gives null.
     */
    private static Long toLong(Object value) {
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        } else if (value instanceof Decimal128) {
            try {
                // longValueExact throws on a fractional part or a value beyond the long range,
                // such as 2.5, which then becomes null.
                return ((Decimal128) value).bigDecimalValue().longValueExact();
            } catch (ArithmeticException ex) {
                return null;
            }
        } else if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            // Only whole doubles within the long range convert: 3.0 gives 3 and 3.5 gives null.
            // NaN fails the rint test and the infinities fail the range test, so both give null.
            return d == Math.rint(d) && d >= Long.MIN_VALUE && d <= Long.MAX_VALUE ? Long.valueOf((long) d) : null;
        } else if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        } else if (value instanceof String) {
            try {
                // Surrounding spaces are trimmed, so " 42 " gives 42, while "4.0" does not parse
                // and gives null.
                return Long.parseLong(((String) value).trim());
            } catch (NumberFormatException ex) {
                return null;
            }
        }
        return null;
    }
}
