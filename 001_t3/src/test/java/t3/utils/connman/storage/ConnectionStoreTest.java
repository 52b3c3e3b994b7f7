package t3.utils.connman.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import app.utils.connman.ConnectionNode;
import app.utils.connman.ConnectionStringCodec;
import app.utils.connman.MongoConnectionInfo;
import testsupport.TempHome;

class ConnectionStoreTest {

    @RegisterExtension
    final TempHome home = new TempHome();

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
