/*
 * Grouping key for foreign key metadata rows. equals and hashCode cover all nine fields, and the
 * strings are compared with null-safe equality.
 */
package t3.veltavio.jdbc;

import java.util.Objects;

/**
 * Identifies one foreign key constraint: the tables on both sides and the key names. All metadata
 * rows of a multi-column key give equal ids, so rows can be grouped by it.
 */
final class ForeignKeyId {

    final TableDescription table;
    final String pkCatalog;
    final String pkSchema;
    final String pkTable;
    final String fkCatalog;
    final String fkSchema;
    final String fkTable;
    final String pkName;
    final String fkName;

    ForeignKeyId(TableDescription table, String pkCatalog, String pkSchema, String pkTable,
            String fkCatalog, String fkSchema, String fkTable, String pkName, String fkName) {
        this.table = table;
        this.pkCatalog = pkCatalog;
        this.pkSchema = pkSchema;
        this.pkTable = pkTable;
        this.fkCatalog = fkCatalog;
        this.fkSchema = fkSchema;
        this.fkTable = fkTable;
        this.pkName = pkName;
        this.fkName = fkName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ForeignKeyId)) {
            return false;
        }
        ForeignKeyId that = (ForeignKeyId) o;
        // The table is compared by identity, not equals, so ids built from two different
        // TableDescription objects never match, even for the same table.
        return table == that.table
                && Objects.equals(pkCatalog, that.pkCatalog)
                && Objects.equals(pkSchema, that.pkSchema)
                && Objects.equals(pkTable, that.pkTable)
                && Objects.equals(fkCatalog, that.fkCatalog)
                && Objects.equals(fkSchema, that.fkSchema)
                && Objects.equals(fkTable, that.fkTable)
                && Objects.equals(pkName, that.pkName)
                && Objects.equals(fkName, that.fkName);
    }

    @Override
    public int hashCode() {
        // identityHashCode agrees with the identity check in equals, so equal ids hash alike.
        // Objects.hash accepts null strings, so a key with a null pkName still hashes.
        return Objects.hash(System.identityHashCode(table), pkCatalog, pkSchema, pkTable, fkCatalog, fkSchema,
                fkTable, pkName, fkName);
    }
}
