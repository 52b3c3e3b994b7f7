package t3.veltavio.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;

import t3.veltavio.schema.JdbcType;
import t3.utils.NamedSchemaObject;

/**
 * Represents column metadata.
 */
class ColumnInfo implements NamedSchemaObject {

    /**
     * Database table catalog.
     */
    private final String tableCatalog;

    /**
     * Table schema.
     */
    private final String tableSchema;

    /**
     * Name of table to which this column belongs.
     */
    private final String tableName;

    /**
     * Column name.
     */
    private final String columnName;

    /**
     * {@link java.sql.Types} code corresponding to the JDBC type of the column.
     */
    private final int dataType;

    /**
     * String identifier of data type.
     */
    private final String typeName;

    /**
     * Size of column.
     */
    private final int columnSize;

    /**
     * Unused
     */
    private final int bufferLength;

    /**
     * # digits after the decimal point (can be null).
     */
    private final Integer decimalDigits;

    /**
     * NUM_PREC_RADIX
     */
    private final int numPrecRadix;

    /**
     * DatabaseMetaData.column* value.
     */
    private final int nullableCode;

    /**
     * Column comment.
     */
    private final String remarks;

    /**
     * Default value for the column, when unspecified.
     */
    private final String columnDefault;

    /**
     * SQL_DATA_TYPE value.
     */
    private final int sqlDataType;

    /**
     * SQL_DATETIME_SUB value.
     */
    private final int sqlDatetimeSub;

    /**
     * For char types, byte count of data.
     */
    private final int charOctetLength;

    /**
     * Index of column in the table (starting at 1).
     */
    private final int ordinalPosition;

    /**
     * IS_NULLABLE flag.
     */
    private final String nullableFlag;

    /**
     * SOURCE_DATA_TYPE value.
     */
    private final int sourceDataType;

    /**
     * Database connection.
     */
    final SqlConnection connection;

    /**
     * Creates a new instance of this object, populated from the metadata result
     * set.
     *
     * @param conn must be provided - database connection
     * @param rs must be provided - result set
     * @throws SQLException
     */
    ColumnInfo(SqlConnection conn, ResultSet rs) throws SQLException {
        // Values are read by column label from the current row of a column-metadata result set.
        // The cursor must already be on a row.
        this.connection = conn;
        tableCatalog = rs.getString("TABLE_CAT");
        tableSchema = rs.getString("TABLE_SCHEM");
        tableName = rs.getString("TABLE_NAME");
        columnName = rs.getString("COLUMN_NAME");
        dataType = rs.getInt("DATA_TYPE");
        typeName = rs.getString("TYPE_NAME");
        columnSize = rs.getInt("COLUMN_SIZE");
        bufferLength = rs.getInt("BUFFER_LENGTH");
        // getInt returns 0 for SQL NULL. wasNull, checked right after, keeps "no decimal digits"
        // (null) apart from a real 0.
        int dgt = rs.getInt("DECIMAL_DIGITS");
        if (rs.wasNull()) {
            decimalDigits = null;
        } else {
            decimalDigits = dgt;
        }
        numPrecRadix = rs.getInt("NUM_PREC_RADIX");
        nullableCode = rs.getInt("NULLABLE");
        remarks = rs.getString("REMARKS");
        columnDefault = rs.getString("COLUMN_DEF");
        sqlDataType = rs.getInt("SQL_DATA_TYPE");
        sqlDatetimeSub = rs.getInt("SQL_DATETIME_SUB");
        charOctetLength = rs.getInt("CHAR_OCTET_LENGTH");
        ordinalPosition = rs.getInt("ORDINAL_POSITION");
        nullableFlag = rs.getString("IS_NULLABLE");
        sourceDataType = rs.getInt("SOURCE_DATA_TYPE");
    }

    /**
     * @return the column name
     */
    public String getName() {
        return columnName;
    }

    /**
     * @return the index of the column (starting at 0)
     */
    public int getIndex() {
        // ORDINAL_POSITION is 1-based, so position 3 gives index 2.
        return ordinalPosition - 1;
    }

    public SqlConnection getConnection() {
        return connection;
    }

    /**
     * @return true if the field accepts a null value
     */
    public boolean isNullable() {
        // True if IS_NULLABLE is "YES" in any case, or NULLABLE equals
        // DatabaseMetaData.columnNullable (1). An empty flag with an unknown code counts as not
        // nullable.
        return "YES".equals(nullableFlag.toUpperCase()) || nullableCode == 1;
    }

    /**
     * @return the specific data type name for the column
     */
    final String getTypeName() {
        return typeName;
    }

    /**
     * @return the data type of the column
     */
    JdbcType getDataType() {
        return JdbcType.byCode(dataType);
    }

    /**
     * @return number of digits after the decimal point
     */
    final Integer getDecimalDigits() {
        return decimalDigits;
    }

    @Override
    public Collection getNameParts() {
        // The column name alone, with no table or schema parts.
        return Collections.singletonList(getName());
    }
}
