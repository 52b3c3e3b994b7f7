/*
 * Holds an immutable catalog, schema and table triple in which only the table is required and
 * catalog and schema may be null. normalize yields a copy with blank parts set to null,
 * getQualifiedName builds a dotted string through SchemaUtils.joinNames, and equals and hashCode
 * compare all three parts, so instances can serve as map or set keys.
 */
package app.veltavio;

import com.google.common.base.Preconditions;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Catalog, schema and table name of a table.
 */
public final class QualifiedName implements Serializable {

    private final String catalog;
    private final String schema;
    private final String table;

    public QualifiedName(String catalog, String schema, String table) {
        // Only the table is checked, so a null catalog or schema is allowed and stays null.
        Preconditions.checkNotNull(table);
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
    }

    /**
     * Returns a new instance and leaves this one as it is; a table that is empty or only
     * whitespace trims to null, so the constructor's check then throws NullPointerException.
     */
    public QualifiedName normalize() {
        return new QualifiedName(
                StringUtils.trimToNull(catalog),
                StringUtils.trimToNull(schema),
                StringUtils.trimToNull(table));
    }

    // ---------------------------------------------------------------------
    // Getters
    // ---------------------------------------------------------------------

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getTable() {
        return table;
    }

    /**
     * Returns the joined catalog and schema, followed by a dot and the table name.
     */
    public String getQualifiedName() {
        String prefix = SchemaUtils.joinNames(getCatalog(), getSchema());
        // A null prefix yields the bare table; otherwise a prefix of "sales" and table "orders"
        // give "sales.orders".
        return prefix == null ? getTable() : prefix + "." + getTable();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        QualifiedName that = (QualifiedName) o;

        return new EqualsBuilder()
                .append(catalog, that.catalog)
                .append(schema, that.schema)
                .append(table, that.table)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37)
                .append(catalog)
                .append(schema)
                .append(table)
                .toHashCode();
    }
}
