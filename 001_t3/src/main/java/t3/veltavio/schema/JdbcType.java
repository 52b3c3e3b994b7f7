package t3.veltavio.schema;

import java.sql.Types;

/**
 * The JDBC type codes of {@link java.sql.Types}, together with the vendor codes the Oracle driver
 * reports for its own types.
 */
public enum JdbcType {
    BIT(Types.BIT),
    TINYINT(Types.TINYINT),
    SMALLINT(Types.SMALLINT),
    INTEGER(Types.INTEGER),
    BIGINT(Types.BIGINT),
    FLOAT(Types.FLOAT),
    REAL(Types.REAL),
    DOUBLE(Types.DOUBLE),
    NUMERIC(Types.NUMERIC),
    DECIMAL(Types.DECIMAL),
    CHAR(Types.CHAR),
    VARCHAR(Types.VARCHAR),
    LONGVARCHAR(Types.LONGVARCHAR),
    DATE(Types.DATE),
    TIME(Types.TIME),
    TIMESTAMP(Types.TIMESTAMP),
    BINARY(Types.BINARY),
    VARBINARY(Types.VARBINARY),
    LONGVARBINARY(Types.LONGVARBINARY),
    NULL(Types.NULL),
    OTHER(Types.OTHER),
    JAVA_OBJECT(Types.JAVA_OBJECT),
    DISTINCT(Types.DISTINCT),
    STRUCT(Types.STRUCT),
    ARRAY(Types.ARRAY),
    BLOB(Types.BLOB),
    CLOB(Types.CLOB),
    REF(Types.REF),
    DATALINK(Types.DATALINK),
    BOOLEAN(Types.BOOLEAN),
    ROWID(Types.ROWID),
    NCHAR(Types.NCHAR),
    NVARCHAR(Types.NVARCHAR),
    LONGNVARCHAR(Types.LONGNVARCHAR),
    NCLOB(Types.NCLOB),
    SQLXML(Types.SQLXML),
    REF_CURSOR(Types.REF_CURSOR),
    TIME_WITH_TIMEZONE(Types.TIME_WITH_TIMEZONE),
    TIMESTAMP_WITH_TIMEZONE(Types.TIMESTAMP_WITH_TIMEZONE),
    // Oracle driver codes (oracle.jdbc.OracleTypes)
    BINARY_FLOAT(100),
    BINARY_DOUBLE(101),
    BFILE(-13),
    TIMESTAMP_WITH_LOCAL_TIMEZONE(-102),
    INTERVAL_YEAR_TO_MONTH(-103),
    INTERVAL_DAY_TO_SECOND(-104);

    private final int code;

    JdbcType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Oracle's own TIMESTAMP WITH TIME ZONE code (-101) maps to TIMESTAMP_WITH_TIMEZONE; an unknown
     * code gives OTHER.
     */
    public static JdbcType byCode(int code) {
        // This check comes before the loop because -101 is the code of no constant here; without
        // it, such columns would come out as OTHER.
        if (code == -101) {
            return TIMESTAMP_WITH_TIMEZONE;
        }
        // Returns the first constant, in declaration order, whose code matches; ResultCursor runs
        // this once per column.
        for (JdbcType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        // An unknown vendor code falls back to OTHER rather than failing, so any result can still
        // be read.
        return OTHER;
    }
}
