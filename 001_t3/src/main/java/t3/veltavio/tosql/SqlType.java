package t3.veltavio.tosql;

import app.utils.document.FieldType;
import app.veltavio.SqlFormat;

/**
 * The column types a MongoDB value can be written as. The native type name depends on the
 * database family; JSON falls back to the text type where the version has no JSON type.
 */
public enum SqlType {
    TEXT("LONGTEXT", "NVARCHAR(MAX)", "NCLOB", "TEXT", "UNITEXT", "CLOB"),
    BOOL("BOOLEAN", "BIT", "NUMBER(1)", "BOOLEAN", "BIT", "BOOLEAN"),
    BYTES("LONGBLOB", "VARBINARY(MAX)", "BLOB", "BYTEA", "IMAGE", "BLOB"),
    OBJECT_ID("BINARY(12)", "BINARY(12)", "RAW(12)", "UUID", "BINARY(12)", "CHAR(12) FOR BIT DATA"),
    TIMESTAMP("DATETIME(6)", "DATETIME2", "TIMESTAMP", "TIMESTAMP", "DATETIME", "TIMESTAMP"),
    DOUBLE("DOUBLE", "FLOAT", "BINARY_DOUBLE", "DOUBLE PRECISION", "FLOAT", "DOUBLE"),
    INT32("INT", "INT", "NUMBER(10)", "INTEGER", "INT", "INTEGER"),
    INT64("BIGINT", "BIGINT", "NUMBER(19)", "BIGINT", "BIGINT", "BIGINT"),
    /**
     * Null for Sybase and DB2, so toNativeSqlType returns null there unless the format reports no
     * JSON support and TEXT's name is used.
     */
    JSON("JSON", "NVARCHAR(MAX)", "CLOB", "JSON", null, null);

    private final String mysql;
    private final String mssql;
    private final String oracle;
    private final String postgres;
    private final String sybase;
    private final String db2;

    /**
     * Argument order must match the constant lists above: MySQL, MSSQL, Oracle, Postgres, Sybase,
     * DB2.
     */
    SqlType(String mysql, String mssql, String oracle, String postgres, String sybase, String db2) {
        this.mysql = mysql;
        this.mssql = mssql;
        this.oracle = oracle;
        this.postgres = postgres;
        this.sybase = sybase;
        this.db2 = db2;
    }

    /**
     * The type name used in CREATE TABLE for the given format.
     */
    public String toNativeSqlType(SqlFormat format) {
        // Checked before the family branches so JSON takes TEXT's name for the same family, e.g.
        // TEXT on Postgres when the format lacks JSON support.
        if (this == JSON && !format.isJsonTypeSupported()) {
            return TEXT.toNativeSqlType(format);
        }
        // Families are tested in this order and the first match wins; a format matching none
        // throws.
        if (format.isMySQL()) {
            return mysql;
        } else if (format.isMSSQL()) {
            return mssql;
        } else if (format.isOracle()) {
            return oracle;
        } else if (format.isPostgres()) {
            return postgres;
        } else if (format.isSybase()) {
            return sybase;
        } else if (format.isDB2()) {
            return db2;
        }
        throw new IllegalArgumentException("Unhandled SQL format.");
    }

    /**
     * The native type name as shown to the user, e.g. "LONGTEXT (JSON)" where JSON is stored as
     * text.
     */
    public String toNativeDisplayString(SqlFormat format) {
        String nativeType = toNativeSqlType(format);
        // Same condition as in toNativeSqlType, so the suffix appears only where the text type was
        // substituted.
        if (this == JSON && !format.isJsonTypeSupported()) {
            return nativeType + " (JSON)";
        }
        return nativeType;
    }

    /**
     * The type that keeps values of the given field type without loss; documents, arrays and
     * anything else become JSON.
     */
    public static SqlType getRecommendedSqlTypeForFieldType(FieldType type) {
        // A null type becomes JSON, which can hold any value.
        if (type == null) {
            return JSON;
        }
        switch (type) {
            case STRING: case REGEX: return TEXT;
            case BOOLEAN: return BOOL;
            case NUMBER_INT: return INT32;
            case NUMBER_LONG: return INT64;
            case NUMBER: case NUMBER_DECIMAL: return DOUBLE;
            case DATE: return TIMESTAMP;
            case BINARY: return BYTES;
            case OBJECT_ID: return OBJECT_ID;
            default: return JSON;
        }
    }
}
