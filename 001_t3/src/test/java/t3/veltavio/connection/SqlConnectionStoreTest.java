/*
 * Checks that a SQL connection saved by one SqlConnectionStore is loaded by another with each of
 * the fields that were set, and that an Oracle connection without a server has an empty type
 * label.
 */
package t3.veltavio.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import app.utils.connman.ConnectionNode;
import app.veltavio.SqlFormat;
import t3.utils.connman.model.DBServerDescription;
import t3.utils.connman.storage.SqlConnectionStore;
import testsupport.TempHome;

/** Saved SQL connections (the SQL connection manager) are loaded again with their settings. */
class SqlConnectionStoreTest {

    /**
     * Gives each test a temporary home folder for the saved connections.
     */
    @RegisterExtension
    final TempHome home = new TempHome();

    @Test
    void savedSqlConnectionIsLoadedAgain() {
        SqlConnection connection = SqlConnection.createNew();
        connection.setName("Sales");
        connection.setHost(new DBServerDescription("pg.example", 5433));
        connection.setUserName("reporter");
        connection.setFormat(SqlFormat.POSTGRE);
        connection.setDatabase("sales");
        connection.setRole(ConnectionRole.SYSDBA);
        connection.setPassword("s3cret".toCharArray());
        connection.getCustomOptions().put("ssl", "true");

        // A second store does the loading, so the connection is read back from what the first one
        // saved.
        new SqlConnectionStore().saveConnections(List.of(connection));
        List<ConnectionNode> loaded = new SqlConnectionStore().loadConnections();

        assertEquals(1, loaded.size());
        SqlConnection again = (SqlConnection) loaded.get(0);
        assertEquals("Sales", again.getName());
        // The host and port come back joined as host:port.
        assertEquals("pg.example:5433", again.getHost().getAddress());
        assertEquals("reporter", again.getUserName());
        assertEquals(SqlFormat.POSTGRE, again.getFormat());
        assertEquals("sales", again.getDatabase());
        assertEquals(ConnectionRole.SYSDBA, again.getRole());
        // The password comes back inside the credentials and is read out again as text.
        assertEquals("s3cret", again.getCredentials().revealString());
        assertEquals("true", again.getCustomOptions().get("ssl"));
    }

    @Test
    void oracleConnectionWithoutServerHasAnEmptyTypeLabel() {
        SqlConnection connection = SqlConnection.createNew();
        connection.setFormat(SqlFormat.ORACLE);
        // Only the format is set here, so no host is known and the label is empty.
        assertEquals("", connection.getTypeLabel());
    }
}
