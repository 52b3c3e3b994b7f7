/*
 * Lazily reads one SQL connection's table metadata and answers catalog, schema, type and table
 * queries for the tree. The first query tries once to load every table, with a limit of 3000
 * passed to getTables. If that succeeds, all later answers are filtered from that list; otherwise
 * each query goes to the connection. loadFuture tells listeners which mode is in effect: true for
 * the full list, false for on-demand queries.
 */
package t3.utils.export.sqltree;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.pmw.tinylog.Logger;

import app.veltavio.SqlFormat;
import t3.veltavio.jdbc.Catalog;
import t3.veltavio.jdbc.Schema;
import t3.veltavio.jdbc.SqlConnection;
import t3.veltavio.jdbc.TableDescription;

class TableCache {
    private final SqlConnection connection;
    private List<TableDescription> tables = null;
    /**
     * Set before the load is attempted, so a skipped or timed-out load is not retried and
     * loadFuture is completed at most once by loadTables.
     */
    private boolean loaded = false;

    /**
     * Completes with true when tables holds every table, and with false when each query goes to
     * the connection.
     */
    private CompletableFuture loadFuture = new CompletableFuture();

    public TableCache(SqlConnection connection) {
        this.connection = connection;
    }

    final CompletableFuture getLoadFuture() {
        return loadFuture;
    }

    private void loadTables()  {
        if (loaded) return;
        try {
            loaded = true;
            SqlFormat format = connection.getConfig().getFormat();
            if ((format.isMSSQL() || format.isSybase()) &&
                connection.getConfig().getDatabase().isEmpty()) {
                // no database selected: tables are fetched on demand
                loadFuture.complete(false);
                return;
            }
            // Null catalog, schema and name arguments ask for all tables; a timeout leaves tables
            // null, which selects the on-demand branch in every query method.
            tables = connection.getTables(null, null, null, 3000);
            loadFuture.complete(true);
        } catch (TimeoutException e) {
            loadFuture.complete(false);
            Logger.debug("Loading all tables took too long. Fallback into fetching on demand");
        }
    }

    /**
     * Returns the distinct types of tables in the given place, where a null catalog or schema
     * means no restriction. In on-demand mode, a query timeout falls back to every table type the
     * connection knows, which may include types with no tables there.
     */
    final Set<String> getTypes(String catalog, String schema) {
        loadTables();
        if (tables != null) {
            Stream<TableDescription> descriptionStream = tables.stream();
            if (catalog != null) {
                descriptionStream = descriptionStream.filter(table -> table.getCatalog().equals(catalog));
            }
            if (schema != null) {
                descriptionStream = descriptionStream.filter(table -> table.getSchema().equals(schema));
            }
            return descriptionStream.map(TableDescription::getType).distinct().collect(Collectors.toSet());
        } else {
            try {
                return connection.getTables(catalog, schema, null, 2000).stream()
                        .map(TableDescription::getType)
                        .distinct()
                        .collect(Collectors.toSet());
            } catch (TimeoutException e) {
                Logger.debug("Reading types from tables took too long. Returning all types instead.");
                return connection.getTableTypes();
            }
        }
    }

    /**
     * From a full load, only catalogs that contain tables are listed, in first-seen order; on
     * demand, every catalog the connection reports is listed.
     */
    final List<String> getCatalogs() {
        loadTables();
        if (tables != null) {
            return tables.stream().map(TableDescription::getCatalog).distinct().collect(Collectors.toList());
        } else {
            return connection.getCatalogs().stream()
                .map(Catalog::getName)
                .collect(Collectors.toList());
        }
    }

    /**
     * Uses the same two sources as getCatalogs; RootNode uses the result to decide between schema
     * nodes and catalog nodes.
     */
    final List<String> getSchemas() {
        loadTables();
        if (tables != null) {
            return tables.stream().map(TableDescription::getSchema).distinct().collect(Collectors.toList());
        } else {
            return connection.getSchemas().stream()
                .map(Schema::getName)
                .collect(Collectors.toList());
        }
    }

    /**
     * In on-demand mode a timeout falls back to getSchemas, which lists the connection's schemas
     * regardless of catalog.
     */
    final List<String> getSchemasInCatalog(String catalog) {
        loadTables();
        if (tables != null) {
            Stream<TableDescription> tableStream = tables.stream();
            if (catalog != null) {
                tableStream = tableStream.filter(table -> table.getCatalog().equals(catalog));
            }
            return tableStream.map(TableDescription::getSchema).distinct().collect(Collectors.toList());
        } else {
            try {
                return connection.getTables(catalog, null, null, 2000).stream()
                    .map(TableDescription::getSchema)
                    .distinct()
                    .collect(Collectors.toList());
            } catch (TimeoutException e) {
                Logger.debug("Reading schemas from tables took too long. Returning all schemas instead.");
                return getSchemas();
            }
        }
    }

    /**
     * The filters call equals on the given value, so a table with a null catalog or schema is
     * dropped only when that part is asked for, and a null argument keeps every table.
     */
    final List<TableDescription> getTables(String catalog, String schema, String type) {
        loadTables();
        if (tables != null) {
            Stream<TableDescription> tablesStream = tables.stream();
            if (catalog != null) {
                tablesStream = tablesStream.filter(table -> catalog.equals(table.getCatalog()));
            }
            if (schema != null) {
                tablesStream = tablesStream.filter(table -> schema.equals(table.getSchema()));
            }
            if (type != null) {
                tablesStream = tablesStream.filter(table -> type.equals(table.getType()));
            }
            return tablesStream.collect(Collectors.toList());
        }
        // On demand, the pattern "%" matches every table name and the one-element array limits the
        // query to the given type; this call passes no time limit.
        return connection.getTables(catalog, schema, "%", new String[]{type});
    }
}
