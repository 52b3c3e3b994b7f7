package t3.utils.sqlexport;

import java.util.function.Supplier;

import t3.utils.sqlexport.mongomappings.SqlRecordSession;

/**
 * Holds the SQL record session and two value suppliers used during a data export session.
 *
 */
public class ExportContext {

    /**
     * The current SQL record session for the export pipeline.
     */
    private final SqlRecordSession recordSession;

    /**
     * The primary value supplier.
     */
    private final Supplier primarySupplier;

    /**
     * The secondary value supplier.
     */
    private final Supplier secondarySupplier;

    /**
     * Constructs a new export context using the given session and value suppliers.
     *
     * @param recordSession     the SQL record session
     * @param primarySupplier   the primary supplier
     * @param secondarySupplier the secondary supplier
     */
    public ExportContext(SqlRecordSession recordSession, Supplier primarySupplier, Supplier secondarySupplier) {
        // Values are stored as given without null checks. The suppliers are raw, so callers cast
        // whatever they return.
        this.recordSession = recordSession;
        this.primarySupplier = primarySupplier;
        this.secondarySupplier = secondarySupplier;
    }

    /**
     * Returns the SQL record session associated with this context.
     *
     * @return the record session
     */
    public SqlRecordSession getRecordSession() {
        return recordSession;
    }

    /**
     * Gets the primary supplier.
     *
     * @return the primary supplier
     */
    public Supplier getPrimarySupplier() {
        // Returns the stored supplier; it is not invoked here.
        return primarySupplier;
    }

    /**
     * Gets the secondary supplier.
     *
     * @return the secondary supplier
     */
    public Supplier getSecondarySupplier() {
        return secondarySupplier;
    }
}
