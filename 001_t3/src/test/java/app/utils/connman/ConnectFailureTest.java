/*
 * Checks that when a connection attempt times out, the exception message names the server that was
 * tested. Another connection opens while that attempt is still waiting, and the message must not
 * name that other server.
 */
package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;

import t3.utils.connman.model.DBServerDescription;
import t3.utils.connman.mongo.MongoConnector;
import testsupport.InMemoryMongo;

/** The message of a connection that fails, as Test Connection shows it. */
class ConnectFailureTest {

    @Test
    void aTimeoutNamesTheServerTestedWhileAnotherConnectionIsOpen() throws Exception {
        // Nothing in the test reads from or writes to this loopback socket, so the tested
        // connection's server selection can only end by timing out.
        try (InMemoryMongo open = new InMemoryMongo(); ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            MongoConnectionInfo tested = MongoConnectionInfo.createDefault();
            tested.setStandaloneServer(new DBServerDescription("127.0.0.1", silent.getLocalPort()));
            // The selection timeout outlasts the one-second sleep below, so the other connection
            // opens during the attempt.
            tested.setServerSelectionTimeout(3000);
            tested.setConnectTimeout(500);
            CompletableFuture<String> failure = CompletableFuture.supplyAsync(() -> {
                try {
                    // A success returns text starting with "connected", which fails the first
                    // assertion.
                    return "connected " + MongoConnector.getInstance().connectSimple(tested);
                } catch (ConnectionException e) {
                    return e.getMessage();
                }
            });
            // the other connection opens while the tested one waits, so its server is reported last
            Thread.sleep(1000);
            open.connect();

            String message = failure.get();
            assertTrue(message.contains("SERVER [127.0.0.1:" + silent.getLocalPort() + "]"), message);
            // The in-memory server's port must not appear as a reported server.
            assertFalse(message.contains(":" + open.info.getStandaloneServer().getPort() + "]"), message);
        }
    }
}
