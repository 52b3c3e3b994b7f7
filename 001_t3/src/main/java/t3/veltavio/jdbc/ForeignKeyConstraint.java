package t3.veltavio.jdbc;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import app.veltavio.QualifiedName;

/**
 * Concrete foreign key definition.
 */
class ForeignKeyConstraint implements ForeignKeyDefinition {

    /**
     * Defines the group of rows in the result set that are being described.
     */
    private final ForeignKeyId key;

    /**
     * Describes member rows.
     */
    private final List<ForeignKeyRow> keyRows;

    /**
     * Database table accessor that owns this foreign key description.
     */
    final TableDescription table;

    /**
     * Creates a new instance of this class from the key and its rows.
     *
     * @param table must be provided
     * @param key defines this foreign key
     * @param rows the member rows of the key
     */
    public ForeignKeyConstraint(TableDescription table, ForeignKeyId key,
                                List<ForeignKeyRow> rows) {

        // Rows are stored as given, without copying. The n-th primary column pairs with the n-th
        // foreign column, so rows must be sorted by KEY_SEQ, as readForeignKeys does.
        this.table = table;
        this.key = key;
        this.keyRows = rows;
    }

    @Override
    public QualifiedName getPrimaryTable() {
        // Catalog and schema come from the id, which holds normalized values.
        return new QualifiedName(key.pkCatalog, key.pkSchema, key.pkTable);
    }

    @Override
    public List getPrimaryColumns() {
        return keyRows.stream()
                .map(x -> x.getPkColumn())
                .collect(Collectors.toList());
    }

    @Override
    public QualifiedName getForeignTable() {
        return new QualifiedName(key.fkCatalog, key.fkSchema, key.fkTable);
    }

    @Override
    public List getForeignColumns() {
        return keyRows.stream()
                .map(x -> x.getFkColumn())
                .collect(Collectors.toList());
    }

    @Override
    public String getConstraintName() {
        // The normalized FK_NAME, which may be null when the driver gives none.
        return key.fkName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ForeignKeyConstraint that = (ForeignKeyConstraint) o;
        // Compares the id and the row list in order. The owning table is ignored.
        return new EqualsBuilder()
                .append(key, that.key)
                .append(keyRows, that.keyRows)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares.
        return new HashCodeBuilder(17, 37)
                .append(key)
                .append(keyRows)
                .toHashCode();
    }
}
