package testsupport;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.Assumptions;

import app.veltavio.SqlFormat;
import t3.utils.connman.model.DBServerDescription;
import t3.veltavio.connection.SqlConnection;

/**
 * A database of its own on the PostgreSQL server the SQL tests run against, made when this is made
 * and dropped when closed. The server is the setting test.postgres (system property) or TEST_POSTGRES
 * (environment variable), host:port, reached as user postgres; .ci/run starts one. Without it the
 * test is skipped.
 */
public final class Postgres extends ScopedResource {

    /**
     * Read once when the class loads; the system property wins over the environment variable.
     */
    private static final String SERVER = System.getProperty("test.postgres", System.getenv("TEST_POSTGRES"));

    private final String database;

    public Postgres(String database) throws SQLException {
        // An assumption rather than an assertion, so the test is skipped, not failed; it runs
        // before anything reads SERVER.
        Assumptions.assumeTrue(SERVER != null && !SERVER.isEmpty(), "no PostgreSQL server set (TEST_POSTGRES)");
        this.database = database;
        try (Connection admin = open("postgres"); Statement statement = admin.createStatement()) {
            // The name is spliced into the SQL unquoted, so it must be a plain identifier.
            // Dropping first clears a same-named database that was never closed, and FORCE ends
            // sessions still on it.
            statement.execute("DROP DATABASE IF EXISTS " + database + " WITH (FORCE)");
            statement.execute("CREATE DATABASE " + database);
        }
    }

    private static Connection open(String database) throws SQLException {
        return DriverManager.getConnection("jdbc:postgresql://" + SERVER + "/" + database, "postgres", "");
    }

    /** A plain JDBC connection to the database. */
    public Connection open() throws SQLException {
        return open(database);
    }

    /** The program's settings of a PostgreSQL connection to the database. */
    public SqlConnection settings() {
        SqlConnection connection = SqlConnection.createNew();
        connection.setFormat(SqlFormat.POSTGRE);
        // The last colon splits the value, e.g. "localhost:5432" gives host "localhost" and port
        // 5432; a value without a colon fails here.
        int colon = SERVER.lastIndexOf(':');
        connection.setHost(new DBServerDescription(SERVER.substring(0, colon), Integer.parseInt(SERVER.substring(colon + 1))));
        connection.setUserName("postgres");
        connection.setDatabase(database);
        return connection;
    }

    @Override
    public void close() throws SQLException {
        // FORCE drops it even while connections the test left open still use it.
        try (Connection admin = open("postgres"); Statement statement = admin.createStatement()) {
            statement.execute("DROP DATABASE IF EXISTS " + database + " WITH (FORCE)");
        }
    }
}
