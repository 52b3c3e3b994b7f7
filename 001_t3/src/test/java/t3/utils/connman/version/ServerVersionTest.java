/*
 * Checks that a version parsed from three parts compares with two-part feature versions: 3.6.23
 * counts as at least 3.4 but not as at least 4.0.
 */
package t3.utils.connman.version;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ServerVersionTest {

    @Test
    void reportedVersionIsComparedWithFeatureVersions() {
        ServerVersion server = ServerVersion.parse("3.6.23");
        assertTrue(server.isAtLeast(ServerVersion.of(3, 4)));
        assertFalse(server.isAtLeast(ServerVersion.of(4, 0)));
    }
}
