package t3.utils.dataset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import app.veltavio.DatabaseException;
import app.veltavio.QualifiedName;
import app.veltavio.SchemaUtils;
import t3.veltavio.jdbc.ForeignKeyDefinition;
import t3.veltavio.jdbc.SqlConnection;
import t3.veltavio.jdbc.TableDescription;
import t3.veltavio.schema.Column;
import t3.veltavio.schema.Table;

/**
 * Loads and caches table metadata and columns;
 * will automatically run queries to load them once asked.
 */
public class TableMetadataCache {

    private final SqlConnection connection;

    /** Actual table metadata */
    private final Map<QualifiedName, Table> tableMetadata = new ConcurrentHashMap<>();

    /** Foreign keys of each table */
    private final Map<QualifiedName, List> foreignKeys = new ConcurrentHashMap<>();
    
    /** Errors encountered in attempt to load table metadata, by table */
    private final Map<QualifiedName, RuntimeException> tableLoadErrors = new ConcurrentHashMap<>();
    
    /** Columns of named objects (queries), by name */
    private final Map<String, List> namedObjects = new ConcurrentHashMap<>();
    
    /** Errors encountered in attempt to load columns for named objects */
    private final Map<String, Exception> namedLoadErrors = new ConcurrentHashMap<>();
    
    /**
     * Initializes cache.
     * 
     * @param connection the connection used to load the metadata
     */

    public TableMetadataCache(SqlConnection connection) {
        this.connection = connection;
    }

/*---------------------------------------------------------------------------
 |  Method:  resolveQuery
 |
 |  Return:
 |    Resolves a set of the target field descriptions based on an arbitrary dataset.
 *---------------------------------------------------------------------------*/

    public List resolveQuery(Dataset dataset ) {
        if (dataset instanceof FullTableDataset) {
            FullTableDataset ds = (FullTableDataset) dataset;
            // Full tables answer from cached metadata; custom queries always run a new query.
            return getColumns(ds.getTableRef());
        } else if (dataset instanceof CustomQueryDataset)
            return SchemaUtils.readAllRecords(connection, ((CustomQueryDataset) dataset).getQuery());
        // Any other dataset type is rejected.
        throw new UnsupportedOperationException("Not implemented yet");
    }
    
    /**
     * Returns columns of a given table.
     *
     * @param ref the fully qualified table name
     * @return the list of columns
     * @throws DatabaseException
     */

    public List getColumns(QualifiedName ref) throws DatabaseException {
        ensureLoaded(ref);
        // ensureLoaded either fills the map or throws, so get returns a value here.
        return tableMetadata.get(ref).getColumns();
    }

    public List describeQuery(Dataset dataset )

    {
        // Column objects are turned into a list of their names.
        return toDescriptors(resolveQuery(dataset));
    }

    public List describeTable(QualifiedName ref)
    
    {
        return toDescriptors(getColumns(ref));
    }
    
/*---------------------------------------------------------------------------
 |  Method:  toDescriptors
 |
 |  Purpose:
 |    Given a list of columns, returns the list of their names.
 *---------------------------------------------------------------------------*/

    private List toDescriptors(final List columns)

    {
        return ((List<Column>) columns).stream().map(Column::getName).collect(Collectors.toList());
    }
    
/*---------------------------------------------------------------------------
 |  Method:  getForeignKeys
 |
 |  Description:
 |    Returns the foreign keys of the table, loading them if needed.
 |    The list is empty if they could not be loaded.
 *---------------------------------------------------------------------------*/

    public List getForeignKeys(QualifiedName table)

    {
        ensureForeignKeys(table);
        // ensureForeignKeys always stores a value, an empty list on failure, so this is never null.
        return foreignKeys.get(table);
    }

    List getPrimaryKeys(QualifiedName table) {
        return loadMetadata(table).getPrimaryKey();
    }

    
/*---------------------------------------------------------------------------
 |  Method:  loadMetadata
 |
 |  Purpose:
 |    Returns the table metadata, loading it if needed.
 *---------------------------------------------------------------------------*/

    private Table loadMetadata(QualifiedName table) {
        ensureLoaded(table);
        return tableMetadata.get(table);
    }
    
/*---------------------------------------------------------------------------
 |  Method:  ensureLoaded
 |
 |  Purpose:
 |    Tries to obtain table metadata and storing it into memory.
 |    If the load fails, the method also <b>puts</b> the error
 |    into the tableLoadErrors map and rethrows it.
 *---------------------------------------------------------------------------*/

    public void ensureLoaded(QualifiedName table)
    
    {
        // Locks the whole map so two callers never load the same table at once; this also
        // serialises loads of different tables.
        synchronized (tableMetadata) {
            if (!tableMetadata.containsKey(table)) {
                try {
                    tableMetadata.put(table,
                        SchemaUtils.getTableMetadata(connection, table).getDefinition()); }
                catch (DatabaseException e) {
                  // The error is kept even though the call throws, so hasFailed can report it
                  // later; a later successful load does not clear it.
                  tableLoadErrors.put(table, e);
                  throw e;
                }
            }
        }
    }
    
/*---------------------------------------------------------------------------
 |  Method:  ensureForeignKeys
 |
 |  Purpose:
 |    Ensures that the foreign keys of the table are known.
 |    The column names of each key are matched against the
 |    columns of the tables it links.
 *---------------------------------------------------------------------------*/

    void ensureForeignKeys(final QualifiedName tableRef)

    {
        // A failure is cached as an empty list and never retried for that table.
        foreignKeys.computeIfAbsent(tableRef, tab -> {
            try {
                TableDescription md = SchemaUtils.getTableMetadata(connection, tableRef);
                final List keys = new ArrayList();
                keys.addAll(md.getImportedKeys());
                keys.addAll(md.getExportedKeys());
                // Runs inside computeIfAbsent and calls describeTable, which may load other
                // tables' metadata while this key is being computed.
                return toForeignKeys(keys);
            } catch (DatabaseException cause) {
              Logger.error(cause);
              // Unlike ensureLoaded, the error is logged and hidden instead of thrown.
              return Collections.emptyList(); }
                });
    }
    
/*---------------------------------------------------------------------------
 |  Method:  ensureNamed
 |
 |  Purpose:
 |    Ensures that there are columns associated with the named
 |    object (query). Will trigger a query if necessary.
 *---------------------------------------------------------------------------*/

    public void ensureNamed(final String name)

    {
        synchronized(namedObjects) {
            if ( !namedObjects.containsKey(name) ) {
                try {
                    namedObjects.put(name, SchemaUtils.readAllRecords(connection, name));}
                catch(Exception cause) {
                    // Kept for hasNamedFailure after the exception is rethrown.
                    namedLoadErrors.put(name, cause);
                    throw cause; }
            }  
        }
    }
    
    private List toForeignKeys(List keys) {
        final List forKeys = new ArrayList();
        for (ForeignKeyDefinition def: (List<ForeignKeyDefinition>) keys) {
            // Both linked tables' column names are loaded so the key's columns can be matched to
            // their real spelling.
            ForeignKey fk = new ForeignKey(def, 
                    describeTable(def.getForeignTable()), 
                    describeTable(def.getPrimaryTable()));
            forKeys.add(fk);
        }
        return forKeys;
    }
    
    public boolean isLoaded(QualifiedName ref) {
        return tableMetadata.containsKey(ref);
    }
    
    public boolean hasForeignKeys(QualifiedName ref) {
        return foreignKeys.containsKey(ref);
    }

    public boolean isNamedLoaded(final String name) {
        return namedObjects.containsKey ( name );
    }

    public boolean hasLoadError(QualifiedName ref) {
        return tableLoadErrors.containsKey(ref);
    }
    
    public boolean hasNamedError(final String name) {
        return namedLoadErrors.containsKey ( name );
    }

    public boolean hasFailed(QualifiedName ref) {
        // A load error counts only while the table is still not loaded.
        return !isLoaded(ref) && hasLoadError(ref);
    }

    public boolean hasNamedFailure(final String name) {
        return !isNamedLoaded(name) && hasNamedError(name);
    }
}
