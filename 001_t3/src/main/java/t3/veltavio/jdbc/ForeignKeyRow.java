package t3.veltavio.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import t3.utils.TextUtils;

/**
 * Describes a foreign key mapping from a specific parent table to a specific
 * child table column. This item description is the one you would get reading
 * relationship table metadata.
 */
final class ForeignKeyRow {

    /**
     * Primary table catalog.
     */
    private final String pkCatalog;

    /**
     * Primary table schema.
     */
    private final String pkSchema;

    /**
     * Primary table name.
     */
    private final String pkTable;

    /**
     * Primary table column name.
     */
    private final String pkColumn;

    /**
     * Foreign table catalog.
     */
    private final String fkCatalog;

    /**
     * Foreign table schema.
     */
    private final String fkSchema;

    /**
     * Foreign table name.
     */
    private final String fkTable;

    /**
     * Foreign table column name.
     */
    private final String fkColumn;

    /**
     * Sequence in set.
     */
    private final int keySeq;

    /**
     * What to do on primary table update.
     */
    private final int updateRule;

    /**
     * What to do on primary table delete.
     */
    private final int deleteRule;

    /**
     * Foreign key name.
     */
    private final String fkName;

    /**
     * Primary key name.
     */
    private final String pkName;

    /**
     * Constraint deferrability.
     */
    private final int deferrability;

    /**
     * Database table accessor that owns this foreign key description.
     */
    final TableDescription table;

    /**
     * Creates a new instance of this class, populated from the result set.
     *
     * @param table must be provided
     * @param rs must be provided
     * @throws SQLException
     */
    public ForeignKeyRow(TableDescription table, ResultSet rs)
            throws SQLException {

        // Fields are read by label from the current row of an imported- or exported-key result
        // set. A composite key gives one row per column.
        this.table = table;
        pkCatalog = rs.getString("PKTABLE_CAT");
        pkSchema = rs.getString("PKTABLE_SCHEM");
        pkTable = rs.getString("PKTABLE_NAME");
        pkColumn = rs.getString("PKCOLUMN_NAME");
        fkCatalog = rs.getString("FKTABLE_CAT");
        fkSchema = rs.getString("FKTABLE_SCHEM");
        fkTable = rs.getString("FKTABLE_NAME");
        fkColumn = rs.getString("FKCOLUMN_NAME");
        // KEY_SEQ is the 1-based position of this column within its key.
        keySeq = rs.getInt("KEY_SEQ");
        // Rule and deferrability codes are kept as DatabaseMetaData ints. Here they only take part
        // in equals and hashCode.
        updateRule = rs.getInt("UPDATE_RULE");
        deleteRule = rs.getInt("DELETE_RULE");
        fkName = rs.getString("FK_NAME");
        pkName = rs.getString("PK_NAME");
        deferrability = rs.getInt("DEFERRABILITY");
    }

    /**
     * @return the primary key database catalog
     */
    public String getPkCatalog() {
        // Catalogs, schemas and key names are normalized, while table and column names are
        // returned raw.
        return TextUtils.normalize(pkCatalog);
    }

    /**
     * @return the primary table schema
     */
    public String getPkSchema() {
        return TextUtils.normalize(pkSchema);
    }

    /**
     * @return the table name for the primary key
     */
    public String getPkTable() {
        return pkTable;
    }

    /**
     * @return the column name for the primary key
     */
    public String getPkColumn() {
        return pkColumn;
    }

    /**
     * @return the foreign table catalog name
     */
    public String getFkCatalog() {
        return TextUtils.normalize(fkCatalog);
    }

    /**
     * @return the foreign table schema name
     */
    public String getFkSchema() {
        return TextUtils.normalize(fkSchema);
    }

    /**
     * @return the foreign table name
     */
    public String getFkTable() {
        return fkTable;
    }

    /**
     * @return the column name for the foreign key
     */
    public String getFkColumn() {
        return fkColumn;
    }

    /**
     * @return the primary key name
     */
    public String getPkName() {
        return TextUtils.normalize(pkName);
    }

    /**
     * @return the foreign key name
     */
    public String getFkName() {
        return TextUtils.normalize(fkName);
    }

    /**
     * @return the position of this column within its key
     */
    public int getKeySeq() {
        return keySeq;
    }

    /**
     * @return a mapping with what table the key references as the "primary"
     * (the table being referenced), and what tables reference via the same key
     * as "foreign" (tables that reference the primary table).
     */
    public ForeignKeyId getKey() {
        // Leaves out the column, KEY_SEQ, rules and deferrability, so all rows of one constraint
        // map to the same id. A key on (a, b) gives two rows with one id.
        return new ForeignKeyId(table,
                getPkCatalog(), getPkSchema(), getPkTable(),
                getFkCatalog(), getFkSchema(), getFkTable(),
                getPkName(), getFkName());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ForeignKeyRow that = (ForeignKeyRow) o;
        // Compares every raw field read from the row, but not the owning table.
        return new EqualsBuilder()
                .append(keySeq, that.keySeq)
                .append(updateRule, that.updateRule)
                .append(deleteRule, that.deleteRule)
                .append(deferrability, that.deferrability)
                .append(pkCatalog, that.pkCatalog)
                .append(pkSchema, that.pkSchema)
                .append(pkTable, that.pkTable)
                .append(pkColumn, that.pkColumn)
                .append(fkCatalog, that.fkCatalog)
                .append(fkSchema, that.fkSchema)
                .append(fkTable, that.fkTable)
                .append(fkColumn, that.fkColumn)
                .append(fkName, that.fkName)
                .append(pkName, that.pkName)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares.
        return new HashCodeBuilder(17, 37)
            .append(pkCatalog)
            .append(pkSchema)
            .append(pkTable)
            .append(pkColumn)
            .append(fkCatalog)
            .append(fkSchema)
            .append(fkTable)
            .append(fkColumn)
            .append(keySeq)
            .append(updateRule)
            .append(deleteRule)
            .append(fkName)
            .append(pkName)
            .append(deferrability)
            .toHashCode();
    }
}
