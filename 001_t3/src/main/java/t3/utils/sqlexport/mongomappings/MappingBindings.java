package t3.utils.sqlexport.mongomappings;

import java.util.function.Function;

import t3.utils.sqlexport.format.SqlFormatBinding;
import t3.utils.sqlexport.model.ColumnType;
import t3.utils.sqlexport.model.ColumnTypes;
import t3.utils.sqlexport.model.MaskStrategy;
import t3.veltavio.tosql.SqlType;

/**
 * What a relation mapping is bound to: the SQL format of the target and the converter giving
 * the default SQL type of a field's values.
 */
public class MappingBindings {

    /**
     * Gives the default SQL type of a kind of field value.
     */
    public static class ValueConverter {
        private Function<ColumnType, SqlType> converter;

        public void setConverter(Function<ColumnType, SqlType> converter) {
            this.converter = converter;
        }

        public SqlType toSqlType(ColumnType type) {
            // Without a converter, the defaults assume the format supports JSON.
            return converter != null ? converter.apply(type) : defaultSqlType(type, true);
        }
    }

    private SqlFormatBinding sqlFormatBinding;
    private final ValueConverter valueConverter;

    public MappingBindings(SqlFormatBinding sqlFormatBinding) {
        this(sqlFormatBinding, new ValueConverter());
    }

    /**
     * Lets copies share one converter object; the public constructor always creates a fresh one.
     */
    MappingBindings(SqlFormatBinding sqlFormatBinding, ValueConverter valueConverter) {
        this.sqlFormatBinding = sqlFormatBinding;
        this.valueConverter = valueConverter;
    }

    public SqlFormatBinding getSqlFormatBinding() {
        return sqlFormatBinding;
    }

    public void setSqlFormatBinding(SqlFormatBinding sqlFormatBinding) {
        this.sqlFormatBinding = sqlFormatBinding;
    }

    /** The binding of the target's SQL format. */
    public SqlFormatBinding getDialect() {
        // Same object as getSqlFormatBinding().
        return sqlFormatBinding;
    }

    public ValueConverter getValueConverter() {
        return valueConverter;
    }

    /**
     * The SQL type keeping values of the given kind: objects and arrays as JSON where the format
     * has a JSON type, else as text.
     */
    public static SqlType defaultSqlType(ColumnType type, boolean jsonSupported) {
        if (type == ColumnTypes.STRING) {
            return SqlType.TEXT;
        } else if (type == ColumnTypes.INT) {
            return SqlType.INT32;
        } else if (type == ColumnTypes.LONG) {
            return SqlType.INT64;
        } else if (type == ColumnTypes.DOUBLE || type == ColumnTypes.DECIMAL) {
            // DECIMAL values share the DOUBLE type.
            return SqlType.DOUBLE;
        } else if (type == ColumnTypes.DATE) {
            return SqlType.TIMESTAMP;
        } else if (type == ColumnTypes.BOOLEAN) {
            return SqlType.BOOL;
        } else if (type == ColumnTypes.OBJECT_ID) {
            return SqlType.OBJECT_ID;
        } else if (type instanceof MaskStrategy) {
            return jsonSupported ? SqlType.JSON : SqlType.TEXT;
        }
        // ANY and every other kind not listed above end up as TEXT.
        return SqlType.TEXT;
    }
}
