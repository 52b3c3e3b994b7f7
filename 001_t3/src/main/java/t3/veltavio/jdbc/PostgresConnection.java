/*
 * Postgres variant of the JDBC connection wrapper, which keeps the connector that built it and
 * lists schema names taken from the base class's schema objects.
 */
package t3.veltavio.jdbc;

import java.sql.Connection;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;


/**
 * Postgres-specific connection.
 */
class PostgresConnection extends SqlConnection {

    /**
     * Connector used to create the connection.
     */
    final PostgresConnector connector;

    PostgresConnection(PostgresConnector connector, t3.veltavio.connection.SqlConnection config, Connection connection,
                       Supplier statementBuilderSupplier, ConnectionContext converter) {

        // The base constructor rejects a null config, connection, supplier or converter and reads
        // the database metadata before the connector is stored.
        super(config, connection, statementBuilderSupplier, converter);
        this.connector = connector;
    }

    @Override
    public List getSchemaNames() {
        // Returns an empty list when metadata could not be read at connect time.
        return getSchemas().stream()
                .map(schemaName -> schemaName.getName())
                .collect(Collectors.toList());
    }

}
