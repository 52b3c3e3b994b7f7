/*
 * Copies a ForeignKeyDefinition, replacing each of its column names with the spelling used by the
 * table it links. A name is matched exactly first, then without regard to case. The constructor
 * does the matching once, for the foreign side against localTableColumns and for the primary side
 * against referencedTableColumns. The getters then return the stored values unchanged. Equality
 * and hash codes cover the constraint name, both tables and both column lists, so two keys built
 * from the same definition against the same columns compare equal.
 */
package t3.utils.dataset;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.pmw.tinylog.Logger;

import app.veltavio.QualifiedName;
import t3.veltavio.jdbc.ForeignKeyDefinition;
/**
 * A foreign key whose column names are matched to the
 * actual column names of the tables it links.
 */

class ForeignKey implements ForeignKeyDefinition {
    private final String name;
    private final QualifiedName localTable;
    private final QualifiedName referencedTable;
    private final List localColumns;
    private final List referencedColumns;
    
    /**
     * Both column arguments are expected to hold String names. A key column not found in them is
     * kept as given and logged.
     */
    public ForeignKey(final ForeignKeyDefinition def, List localTableColumns, List referencedTableColumns) {
        this.name = def.getConstraintName();
        this.localTable = def.getForeignTable();
        this.referencedTable = def.getPrimaryTable();
        this.localColumns = matchColumns(def.getForeignColumns(),
            localTableColumns, 
            def.getForeignTable());
        this.referencedColumns = matchColumns(def.getPrimaryColumns(), 
            referencedTableColumns,
            def.getPrimaryTable());
    }
    
    @Override
    public QualifiedName getForeignTable() {
        return localTable;
    }

    @Override
    public List getForeignColumns() {
        return localColumns;
    }

    @Override
    public QualifiedName getPrimaryTable() {
        return referencedTable;
    }

    @Override
    public List getPrimaryColumns() {
        return referencedColumns; 
    }

    @Override
    public String getConstraintName() {
        return name;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;
        ForeignKey that = (ForeignKey) other;
        return new EqualsBuilder()
                .append(this.name, that.name)
                .append(this.localTable, that.localTable)
                .append(this.referencedTable, that.referencedTable)
                .append(this.localColumns, that.localColumns)
                .append(this.referencedColumns, that.referencedColumns)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37)
                .append(this.name)
                .append(this.localTable)
                .append(this.referencedTable)
                .append(this.localColumns)
                .append(this.referencedColumns)
                .toHashCode();
    }
    
    /**
     * Maps each key column to the table's spelling, keeping the key's column order and count.
     * Example: with key column "ID" and table columns ["id","name"], the exact contains check
     * fails, the case-insensitive search finds "id", and "id" is returned.
     */
    private static List matchColumns(final List fk, 
            final List columns,
            final QualifiedName table)
    {
        return ((List<String>) fk).stream().map(col -> {
            /* The key's column names may differ in case from the
             * table's columns, so fall back to a case-insensitive search.
             */
            if (columns.contains(col)) return col;
            else {
                /* Slow O(N) search */
                Optional<String> match = ((List<String>) columns).stream().filter(
                    rest -> rest.equalsIgnoreCase(col)).findFirst();
                if (!match.isPresent()) {
                    Logger.error(String.format("Foreign key includes column %s in table %s, " +
                        "but such column is not found in the table itself!", 
                        col, table));
                    // An unmatched column keeps its original spelling rather than dropping out, so
                    // the result stays the same length as the key's column list.
                    return col;
                }
                return match.get();
            }
        }).collect(Collectors.toList());
    }
}
