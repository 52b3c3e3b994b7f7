package t3.utils.connman.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.connman.ConnectionNode;
import app.utils.connman.ConnectionStringCodec;
import app.utils.connman.MongoConnectionInfo;

class ConnectionStoreTest {

    @TempDir
    Path home;

    private String realHome;

    @BeforeEach
    void useTempHome() {
        realHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
    }

    @AfterEach
    void restoreHome() {
        System.setProperty("user.home", realHome);
    }

    @Test
    void savedConnectionsAreLoadedAgain() {
        MongoConnectionInfo info = ConnectionStringCodec.parseUri("mongodb://db1:27019/?connectionName=Orders");

        new ConnectionStore(false).saveConnections(List.of(info));
        List<ConnectionNode> loaded = new ConnectionStore(true).loadConnections();

        assertEquals(1, loaded.size());
        MongoConnectionInfo again = (MongoConnectionInfo) loaded.get(0);
        assertEquals("Orders", again.getName());
        assertEquals("db1:27019", again.getStandaloneServer().getAddress());
    }

    @Test
    void readOnlyStoreSavesNothing() {
        new ConnectionStore(true).saveConnections(List.of(ConnectionStringCodec.parseUri("mongodb://db1/")));

        assertEquals(0, new ConnectionStore(true).loadConnections().size());
    }
}
