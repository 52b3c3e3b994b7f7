package t3.veltavio.jdbc;

import com.google.common.base.Strings;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.pmw.tinylog.Logger;

import app.veltavio.DatabaseException;
import t3.veltavio.schema.Table;
import t3.utils.NamedSchemaObject;
import t3.utils.TextUtils;

/**
 * Database table description.
 */
public class TableDescription implements NamedSchemaObject {

    /**
     * Dataase catalog.
     */
    private final String tableCatalog;

    /**
     * Table schema.
     */
    private final String tableSchema;

    /**
     * Name of table.
     */
    private final String name;

    /**
     * Table type, as reported by the driver.
     */
    private final String type;

    /**
     * Database connection.
     */
    final SqlConnection connection;

    /**
     * Creates a new instance of this object.  We assume
     * {@link ResultSet#next()} has already been invoked.
     *
     * @param conn must be provided
     * @param rs must be provided
     * @throws SQLException if the scroll cursor is invalid
     */
    TableDescription(SqlConnection conn, ResultSet rs) throws SQLException {
        // Reads the current row, so the caller must already have called next().
        this.connection = conn;
        this.tableCatalog = rs.getString("TABLE_CAT");
        this.tableSchema = rs.getString("TABLE_SCHEM");
        this.name = rs.getString("TABLE_NAME");
        this.type = rs.getString("TABLE_TYPE");
    }

    /**
     * @return the table catalog
     */
    public String getCatalog() {
        // Catalog and schema go through TextUtils.normalize here. equals, hashCode and the
        // metadata lookups use these normalized values, while equality compares the raw fields.
        return TextUtils.normalize(tableCatalog);
    }

    /**
     * @return the table schema
     */
    public String getSchema() {
        return TextUtils.normalize(tableSchema);
    }

    /**
     * @return the name of the table
     */
    public String getName() {
        return name;
    }

    /**
     * @return the table type name
     */
    public String getType() {
        return type;
    }

    public SqlConnection getConnection() {
        return connection;
    }

    /**
     * @return the internal table representation
     * @throws DatabaseException on error
     */
    public Table getDefinition() {
        // Unlike the listing methods in SqlConnection, a missing metadata object throws here
        // instead of giving an empty result.
        if (connection.metaData == null) {
            throw new DatabaseException("null database metadata");
        }
        String tn = getName();
        Table table = new Table(tn);

        // read column metadata
        List<ColumnInfo> columns = new ArrayList<>();
        // The table name is passed as a JDBC pattern, so "_" or "%" in it act as wildcards. "%"
        // matches every column.
        try (ResultSet rs = connection.metaData.getColumns(
                getCatalog(), getSchema(), tn, "%")) {
            while (rs.next()) {
                columns.add(new ColumnInfo(connection, rs));
            }
        } catch (SQLException sqlex) {
            Logger.error(sqlex, "Failed to get table columns");
            throw new DatabaseException("Failed to get table columns: "
                    + sqlex.getMessage(), sqlex);
        }

        // add columns to the table in index order
        columns.sort(Comparator.comparingInt(x -> x.getIndex()));
        // A missing DECIMAL_DIGITS value is passed as 0.
        columns.forEach(pi -> {
            table.addColumn(pi.getName(), pi.getDataType(), pi.getTypeName(),
                    pi.getDecimalDigits() == null? 0 : pi.getDecimalDigits());
        });

        // add primary key definition
        try (ResultSet rs = connection.metaData.getPrimaryKeys(
                getCatalog(), getSchema(), tn)) {
            // Key columns are ordered by KEY_SEQ, not row order, and null or empty names are
            // dropped. Any Throwable in this block leaves the table with its columns but no key.
            List<PrimaryKeyColumn> pkc = new ArrayList<>();
            while (rs.next()) {
                pkc.add(new PrimaryKeyColumn(this, rs));
            }

            // sort the primary key
            table.setPrimaryKey(pkc.stream()
                    .sorted(Comparator.comparingInt(pkx -> pkx.getIndex()))
                    .map(pkx -> pkx.getColumnName())
                    .filter(x -> !Strings.isNullOrEmpty(x))
                    .collect(Collectors.toList()));
        } catch (Throwable sqlex) {

            // not fatal: the table is returned without a primary key
            Logger.warn(sqlex, "Unable to read primary keys for table {0}", tn);
        }
        return table;
    }

    /**
     * Gets imported keys from the table.
     *
     * @return a list of foreign keys mapped by this table
     */
    public List getImportedKeys() {
        // Imported keys are this table's references to other tables.
        try (ResultSet rs = connection.metaData.getImportedKeys(getCatalog(),
                getSchema(), getName())) {
            return readForeignKeys(rs);
        } catch (SQLException sqlex) {
            Logger.error(sqlex, "Failed to get imported keys");
            throw new DatabaseException("Failed to get imported keys: "
                    + sqlex.getMessage(), sqlex);
        }
    }

    /**
     * Gets exported keys from the table.
     *
     * @return a list of foreign keys mapped by this table
     */
    public List getExportedKeys() {
        // Exported keys are other tables' references to this table.
        try (ResultSet rs = connection.metaData.getExportedKeys(getCatalog(),
                getSchema(), getName())) {
            return readForeignKeys(rs);
        } catch (SQLException sqlex) {
            Logger.error(sqlex, "Failed to get exported keys");
            throw new DatabaseException("Failed to get exported keys: "
                    + sqlex.getMessage(), sqlex);
        }
    }

    @Override
    public Collection getNameParts() {
        // The order is name, catalog, schema, with catalog and schema normalized.
        return Arrays.asList(getName(), getCatalog(), getSchema());
    }

    /**
     * @param rs must be provided
     * @return the list of foreign keys
     * @throws SQLException
     */
    private List readForeignKeys(ResultSet rs) throws SQLException {

        // get all foreign key rows
        List<ForeignKeyRow> keys = new ArrayList<>();
        // All rows are read first because one constraint can span several rows, one per key
        // column.
        while (rs.next()) {
            keys.add(new ForeignKeyRow(this, rs));
        }

        // group foreign key rows and return grouped results
        return keys.stream()
                .collect(Collectors.groupingBy(ForeignKeyRow::getKey))
                .entrySet().stream()
                .map(e -> {
                    // Rows sharing the same tables and key names form one constraint. Group order
                    // follows a HashMap, so the returned list has no set order.
                    ForeignKeyId key = e.getKey();
                    // A copy is sorted by KEY_SEQ so the column lists pair up. Rows with KEY_SEQ
                    // 2, 1 become 1, 2.
                    List<ForeignKeyRow> keyRows = new ArrayList<>(e.getValue());
                    keyRows.sort((x,y) -> Integer.compare(x.getKeySeq(), y.getKeySeq()));
                    return new ForeignKeyConstraint(this, key, keyRows);
                })
                .collect(Collectors.toList());
    }

    @Override
    public String toString() {
        // The schema is not shown.
        return String.format("Table: %s [CAT:%s] [TYPE:%s]", getName(),
                getCatalog(), getType());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TableDescription that = (TableDescription) o;
        // Compares the raw driver values. The owning connection is ignored, so matching
        // descriptions from different connections are equal.
        return new EqualsBuilder()
                .append(tableCatalog, that.tableCatalog)
                .append(tableSchema, that.tableSchema)
                .append(name, that.name)
                .append(type, that.type)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares.
        return new HashCodeBuilder(17, 37)
                .append(tableCatalog)
                .append(tableSchema)
                .append(name)
                .append(type)
                .toHashCode();
    }
}
