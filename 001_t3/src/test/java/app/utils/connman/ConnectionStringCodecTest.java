/*
 * Parses a MongoDB connection string into connection info, exports it and parses the result again.
 * A replica-set string with credentials, TLS options and a display name must come through this
 * round trip intact, and a string with a non-MongoDB scheme must be refused.
 */
package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import t3.utils.tls.CertificatePreference;
import testsupport.TempHome;

class ConnectionStringCodecTest {

    // the imported password is encrypted with the default key store, whose key lives in the home folder
    @RegisterExtension
    final TempHome home = new TempHome();

    @Test
    void replicaSetUriSurvivesImportAndExport() {
        // Percent escapes are decoded here: %40 in the password gives @, and %20 in connectionName
        // gives a space.
        MongoConnectionInfo info = ConnectionStringCodec.parseUri(
                "mongodb://bob:s%40cret@h1:27017,h2:27018/?replicaSet=rs0&authSource=admin&authMechanism=SCRAM-SHA-256&tls=true&tlsAllowInvalidCertificates=true&connectionName=Prod%20RS");

        // The asserts read only the reparsed copy, so every value must survive the export as well.
        MongoConnectionInfo again = ConnectionStringCodec.parseUri(ConnectionStringCodec.toUriString(info, true, true));

        assertEquals("Prod RS", again.getName());
        assertEquals(ConnectionType.REPLICA_SET, again.getConnectionType());
        assertEquals("rs0", again.getReplicaSetName());
        assertEquals(2, again.getReplicaSetServers().size());
        assertEquals("h2:27018", again.getReplicaSetServers().get(1).getAddress());
        assertEquals("bob", again.getUserName());
        assertEquals("s@cret", again.getCredentials().revealString());
        assertEquals("admin", again.getUserDatabase());
        assertEquals(AuthMethod.SHA256, again.getAuthenticationMode());
        // tls=true comes back as the SSL flag.
        assertEquals(true, again.getUseSsl());
        // tlsAllowInvalidCertificates=true becomes the preference that accepts any certificate.
        assertEquals(CertificatePreference.ACCEPT_ANY, again.getCertPreference());
    }

    @Test
    void textThatIsNoConnectionStringIsRefused() {
        // An http URI has the wrong scheme, so parsing must throw.
        assertThrows(IllegalArgumentException.class, () -> ConnectionStringCodec.parseUri("http://h1:27017/"));
    }
}
