package t3.utils.sqlexport.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import t3.utils.sqlexport.format.SqlFormatBinding;

/**
 * The tables an export creates and the SQL format they are written for.
 */
public class ExportSource implements SqlTableProvider {

    private final SqlFormatBinding settings;
    private List<SqlTable> tables = new ArrayList<>();

    public ExportSource(SqlFormatBinding settings) {
        this.settings = settings;
    }

    public SqlFormatBinding getSettings() {
        return settings;
    }

    @Override
    public List<SqlTable> getTables() {
        // Read-only view. Tables are added only through addTable, which checks that names are
        // unique.
        return Collections.unmodifiableList(tables);
    }

    /**
     * @throws IllegalArgumentException if there is a table of that name already
     */
    public SqlTable addTable(String name) {
        // Names are compared with equals, so names that differ only in case both pass.
        if (tables.stream().anyMatch(t -> t.getName().equals(name))) {
            throw new IllegalArgumentException("A table named " + name + " exists already.");
        }
        SqlTable table = new SqlTable(this, name);
        tables.add(table);
        return table;
    }

    /** Removes every table, so they can be built again for the same export. */
    public void clear() {
        // A new list rather than clearing the old one, so views returned earlier by getTables keep
        // the old tables.
        tables = new ArrayList<>();
    }

    /** The name of the constraint of the foreign keys from one table to another. */
    public String foreignKeyName(String tableName, String referencedTableName) {
        // For example, orders and customers give "fk_orders_customers".
        return "fk_" + tableName + "_" + referencedTableName;
    }

    /**
     * Puts every table after the tables its foreign keys refer to, keeping the order otherwise,
     * so rows and constraints can be written in table order.
     */
    public void linkRelations() {
        Set<SqlTable> ordered = new LinkedHashSet<>();
        for (SqlTable table : tables) {
            // A fresh visiting set for each starting table. Tables already placed are skipped
            // through ordered.
            addAfterReferenced(table, ordered, new LinkedHashSet<>());
        }
        tables = new ArrayList<>(ordered);
    }

    /**
     * Depth first: a table is added only after the tables it refers to. For example, [child,
     * parent] gives [parent, child]. In a cycle A to B to A, started from A, B goes first.
     */
    private void addAfterReferenced(SqlTable table, Set<SqlTable> ordered, Set<SqlTable> visiting) {
        // A cycle of references is cut where it closes.
        if (ordered.contains(table) || !visiting.add(table)) {
            return;
        }
        for (SqlColumn column : table.getColumns()) {
            if (column.isForeignKey()) {
                SqlTable referenced = ((ForeignKeyColumn) column).getReferencedTable();
                // Self references do not change the order. References to tables outside this
                // export are ignored.
                if (referenced != table && tables.contains(referenced)) {
                    addAfterReferenced(referenced, ordered, visiting);
                }
            }
        }
        ordered.add(table);
    }
}
