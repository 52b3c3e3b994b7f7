package testsupport;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import app.veltavio.SqlFormat;
import t3.utils.connman.model.ServerDescription2;
import t3.veltavio.connection.SqlConnection;

/**
 * A JDBC driver, registered until closed, that opens an in-memory H2 database in PostgreSQL mode for
 * the PostgreSQL URL the connector builds: it stands for the PostgreSQL server.
 */
public final class H2AsPostgres extends org.h2.Driver implements AutoCloseable {

    private final String h2Url;

    public H2AsPostgres(String database) throws SQLException {
        h2Url = "jdbc:h2:mem:" + database + ";MODE=PostgreSQL;DATABASE_TO_LOWER=TRUE;DB_CLOSE_DELAY=-1";
        DriverManager.registerDriver(this);
    }

    @Override
    public boolean acceptsURL(String url) {
        return url.startsWith("jdbc:postgresql:");
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        return acceptsURL(url) ? super.connect(h2Url, new Properties()) : null;
    }

    /** A plain JDBC connection to the H2 database. */
    public Connection open() throws SQLException {
        return DriverManager.getConnection(h2Url);
    }

    /** The settings of a PostgreSQL connection to database shop, which this driver serves. */
    public static SqlConnection postgres() {
        SqlConnection connection = SqlConnection.createNew();
        connection.setFormat(SqlFormat.POSTGRE);
        connection.setHost(new ServerDescription2("127.0.0.1", 1));
        connection.setDatabase("shop");
        return connection;
    }

    @Override
    public void close() throws SQLException {
        DriverManager.deregisterDriver(this);
    }
}
