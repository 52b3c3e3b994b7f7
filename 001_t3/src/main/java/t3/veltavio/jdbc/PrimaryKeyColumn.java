package t3.veltavio.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

import t3.utils.TextUtils;

/**
 * A column in a primary key description.
 */
class PrimaryKeyColumn {

    /**
     * Table catalog.
     */
    private final String catalog;

    /**
     * Table schema.
     */
    private final String schema;

    /**
     * Owner table name.
     */
    private final String tableName;

    /**
     * Column name.
     */
    private final String columnName;

    /**
     * Column key sequence (index).
     */
    private final int keySeq;

    /**
     * Primary key name.
     */
    private final String pkName;

    /**
     * Table description that the column belongs to.
     */
    final TableDescription table;

    /**
     * Creates a new primary key definition from the table and result set
     * provided.
     *
     * @param table must be provided
     * @param rs must be provided
     * @throws SQLException
     */
    PrimaryKeyColumn(TableDescription table, ResultSet rs) throws SQLException {
        // Fields are read by label from the current row of a primary-key result set.
        this.table = table;
        catalog = rs.getString("TABLE_CAT");
        schema = rs.getString("TABLE_SCHEM");
        tableName = rs.getString("TABLE_NAME");
        columnName = rs.getString("COLUMN_NAME");
        keySeq = rs.getInt("KEY_SEQ");
        pkName = rs.getString("PK_NAME");
    }

    /**
     * @return the index of the column in the primary key
     */
    public int getIndex() {
        // KEY_SEQ is 1-based, so the second key column (KEY_SEQ 2) gets index 1.
        return keySeq - 1;
    }

    /**
     * @return the name of the column
     */
    public String getColumnName() {
        // The name is normalized. TableDescription then drops null or empty results from the key.
        return TextUtils.normalize(columnName);
    }

}
