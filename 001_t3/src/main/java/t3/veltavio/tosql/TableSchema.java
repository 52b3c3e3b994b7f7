/*
 * Holds a table's name, its columns keyed by name in insertion order, and a primary key that can
 * be set once. Columns enter only through addColumn, which rejects duplicate names; the
 * five-argument form stores a ForeignKey. setPrimaryKeyColumns then resolves names against the
 * columns already added and requires every chosen column to be non-nullable.
 */
package t3.veltavio.tosql;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

public class TableSchema {
    private final String name;
    /**
     * Insertion order decides the order of getColumns and the index used by getColumn.
     */
    private final Map<String, SqlColumn> columns;

    /**
     * Null until a primary key is set; the null check also marks whether one has already been set.
     */
    private List<SqlColumn> primaryKey;

    public TableSchema(String name) {
        columns = new LinkedHashMap<>();
        primaryKey = null;
        this.name = name;
    }

    public TableSchema(String table, List columns) {
        this.columns = new LinkedHashMap<>();
        primaryKey = null;
        name = table;
        // Each source column is re-added rather than stored directly, so duplicate names throw and
        // the schema holds its own column objects; a foreign key stays a foreign key.
        for (Iterator iterator = columns.iterator(); iterator.hasNext(); ) {
            SqlColumn c = (SqlColumn) iterator.next();
            ForeignKey fk = c instanceof ForeignKey ? (ForeignKey) c : null;
            SqlColumn copy = fk != null ? addColumn(c.getName(), c.getType(), fk.getReferencedTable(), fk.getReferencedColumn(), fk.getConstraintName())
                    : addColumn(c.getName(), c.getType());
            // Auto-increment, nullability and default value are copied onto the new column, but
            // the source schema's primary key is not, so this schema starts without one.
            copy.setAutoIncrement(c.isAutoIncrement()).setNullable(c.isNullable()).setDefaultValue(c.getDefaultValue());
        }

    }


    public final boolean hasColumn(String name) {
        Preconditions.checkNotNull(name);
        return columns.containsKey(name);
    }

    /**
     * The duplicate check runs before anything is created, so a rejected name leaves the map
     * unchanged; a null name or type throws NullPointerException.
     */
    public final SqlColumn addColumn(String name, SqlType type) {
        Preconditions.checkNotNull(name);
        Preconditions.checkNotNull(type);
        if (columns.containsKey(name))
            throw new IllegalArgumentException((new StringBuilder()).append("A column with name `").append(name).append("` was already added.").toString());
        SqlColumn newColumn = new SqlColumn(name, type);
        columns.put(name, newColumn);
        return newColumn;
    }

    /**
     * Only name and type are checked for null; the constructor above fills deleteRule from the
     * source column's getConstraintName.
     */
    public final SqlColumn addColumn(String name, SqlType type, String refTable, String refColumn, String deleteRule) {
        Preconditions.checkNotNull(name);
        Preconditions.checkNotNull(type);
        if (columns.containsKey(name))
            throw new IllegalArgumentException((new StringBuilder()).append("A column with name `").append(name).append("` was already added.").toString());
        ForeignKey fk = new ForeignKey(name, type, refTable, refColumn, deleteRule);
        columns.put(name, fk);
        return fk;
    }

    public final Optional<SqlColumn> findColumn(String name) {
        Preconditions.checkNotNull(name);
        return Optional.ofNullable(columns.get(name));
    }

    public final String getName() {
        return name;
    }

    public final List<SqlColumn> getColumns() {
        // A snapshot: columns added later do not appear in a list already returned.
        return Collections.unmodifiableList(new ArrayList<>(columns.values()));
    }

    /**
     * The index follows insertion order, and an index outside the range throws
     * IndexOutOfBoundsException.
     */
    public SqlColumn getColumn(int i) {
        List<SqlColumn> list = new ArrayList<>(columns.values());
        return list.get(i);
    }

    public List<SqlColumn> getPrimaryKey() {
        // Returns an empty list rather than null when no key is set.
        return primaryKey != null ? primaryKey : Collections.emptyList();
    }

    public void setPrimaryKey(String... columns) {
        setPrimaryKeyColumns(Arrays.asList(columns));
    }

    /**
     * With id non-null and name nullable, ("id") succeeds, an unknown name throws, and ("name")
     * throws while leaving the key unset so a later call can still succeed. An empty list sets an
     * empty key and blocks any later call.
     */
    public void setPrimaryKeyColumns(List columns) {
        if (primaryKey != null)
            throw new IllegalArgumentException("A primary key has already been set.");
        List<SqlColumn> select = (List<SqlColumn>) columns.stream().map((col) -> findColumn((String) col).orElseThrow(() -> new IllegalArgumentException((new StringBuilder()).append("A column named `").append(col).append("` does not exist.").toString()))).collect(Collectors.toList());
        if (select.stream().anyMatch(SqlColumn::isNullable))
            throw new IllegalArgumentException("All primary key columns must be non-nullable.");
        else {
            primaryKey = Collections.unmodifiableList(select);
            return;
        }
    }

}
