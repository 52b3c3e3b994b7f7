/*
 * Base converter from raw cell values to document values. Every convert method throws
 * UnsupportedConversionException unless a subclass overrides it, so each subclass names the source
 * types its target field type accepts. forType picks the subclass by target type through a factory
 * table filled once in the static initializer.
 */
package app.veltavio;

import com.google.gson.JsonElement;

import java.math.BigDecimal;
import java.util.Date;
import java.util.EnumMap;
import java.util.function.Supplier;
import java.util.stream.Stream;

import app.utils.document.FieldType;

public class ValueConverter {

    /**
     * Holds factories, not instances, so each forType call returns a new converter.
     */
    protected static final EnumMap<FieldType, Supplier<ValueConverter>> converters = new EnumMap<>(FieldType.class);

    static {
        initialize();
    }

    /**
     * A null type gets PassThroughConverter, while a type absent from the table gets a bare
     * ValueConverter that rejects every value.
     */
    public static ValueConverter forType(FieldType type) {
        if (type == null) {
            return new PassThroughConverter();
        } else {
            return converters.getOrDefault(type, (Supplier<ValueConverter>) ValueConverter::new).get();
        }
    }

    // registers a converter factory for each field type
    private static void initialize() {
        // STRING shares its converter with CODE, CODE_WITH_SCOPE and SYMBOL below; the nested
        // types use JsonTypeConverter, and DATE and TIMESTAMP share DateTypeConverter.
        converters.put(FieldType.STRING, () -> new SqlValueFormatter());
        converters.put(FieldType.BOOLEAN, () -> new BooleanConverter());
        converters.put(FieldType.REGEX, () -> new PatternTypeConverter());
        converters.put(FieldType.NULL, () -> new NullTypeConverter());
        converters.put(FieldType.BINARY, () -> new BinaryConverter());
        converters.put(FieldType.OBJECT_ID, () -> new ObjectIdConverter());
        converters.put(FieldType.NUMBER, () -> new DoubleTypeConverter());
        converters.put(FieldType.NUMBER_DECIMAL, () -> new Decimal128TypeConverter());
        converters.put(FieldType.NUMBER_INT, () -> new IntegerTypeConverter());
        converters.put(FieldType.NUMBER_LONG, () -> new LongTypeConverter());

        Stream.of(FieldType.ARRAY, FieldType.OBJECT, FieldType.DOCUMENT, FieldType.ARRAY_DOCUMENT)
                .forEach(type -> converters.put(type, () -> new JsonTypeConverter()));

        Stream.of(FieldType.DATE, FieldType.TIMESTAMP)
                .forEach(type -> converters.put(type, () -> new DateTypeConverter()));

        Stream.of(FieldType.UNDEFINED, FieldType.UNKNOWN)
                .forEach(type -> converters.put(type, () -> new PassThroughConverter()));

        Stream.of(FieldType.CODE, FieldType.CODE_WITH_SCOPE, FieldType.SYMBOL)
                .forEach(type -> converters.put(type, () -> new SqlValueFormatter()));
    }

    /**
     * The bare instance made by forType's fallback overrides nothing.
     */
    protected ValueConverter() {
    }

    public Object convertString(String rawValue) {
        throw new UnsupportedConversionException();
    }

    public Object convertBoolean(Boolean rawValue) {
        throw new UnsupportedConversionException();
    }

    public Object convertBytes(byte[] rawValue) {
        throw new UnsupportedConversionException();
    }

    public Object convertDate(Date rawValue) {
        throw new UnsupportedConversionException();
    }

    public Object convertDouble(Double rawValue) {
        throw new UnsupportedConversionException();
    }

    public Object convertInteger(Integer rawValue) {
        throw new UnsupportedConversionException();
    }

    public Object convertJson(JsonElement rawValue) {
        throw new UnsupportedConversionException();
    }

    public Object convertLong(Long rawValue) {
        throw new UnsupportedConversionException();
    }

    public Object convertDecimal(BigDecimal rawValue) {
        throw new UnsupportedConversionException();
    }

}
