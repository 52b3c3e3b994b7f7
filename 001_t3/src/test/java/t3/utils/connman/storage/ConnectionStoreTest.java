package t3.utils.connman.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import app.utils.connman.ConnectionNode;
import app.utils.connman.ConnectionStringCodec;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.keystore.SslSettingsChange;
import testsupport.TempHome;

class ConnectionStoreTest {

    @RegisterExtension
    final TempHome home = new TempHome();

    @Test
    void savedConnectionsAreLoadedAgain() {
        MongoConnectionInfo info = ConnectionStringCodec.parseUri("mongodb://db1:27019/?connectionName=Orders");

        // A store built with true saves nothing, as the last test shows, so writes use false and
        // reads use true.
        new ConnectionStore(false).saveConnections(List.of(info));
        List<ConnectionNode> loaded = new ConnectionStore(true).loadConnections();

        assertEquals(1, loaded.size());
        MongoConnectionInfo again = (MongoConnectionInfo) loaded.get(0);
        assertEquals("Orders", again.getName());
        assertEquals("db1:27019", again.getStandaloneServer().getAddress());
    }

    @Test
    void connectionsSavedWithAForgottenKeyStoreAreStillListed() throws Exception {
        try {
            // saved with the private key store, then "I forgot my password" goes back to the default one
            SslSettingsChange.install(SslSettingsChange.create("master-1".toCharArray()));
            MongoConnectionInfo withPassword = ConnectionStringCodec.parseUri("mongodb://db1:27019/?connectionName=Orders");
            withPassword.setPassword("secret".toCharArray());
            new ConnectionStore(false).saveConnections(List.of(withPassword, ConnectionStringCodec.parseUri("mongodb://db2/?connectionName=Plain")));
            SslSettingsChange.ensureDefault();

            List<ConnectionNode> loaded = new ConnectionStore(true).loadConnections();

            // Both connections still load, but the stored password cannot come back as the
            // original text.
            assertEquals(2, loaded.size());
            assertNotEquals("secret", loaded.get(0).getCredentials().revealString());
        } finally {
            // The key store is global state and is put back in finally, even if the test fails.
            SslSettingsChange.ensureDefault();
        }
    }

    @Test
    void readOnlyStoreSavesNothing() {
        new ConnectionStore(true).saveConnections(List.of(ConnectionStringCodec.parseUri("mongodb://db1/")));

        // Nothing was written, so a new store finds no connections.
        assertEquals(0, new ConnectionStore(true).loadConnections().size());
    }
}
