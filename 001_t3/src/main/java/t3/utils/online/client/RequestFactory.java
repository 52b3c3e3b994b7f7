/*
 * Base for per-request factories: each reports its newest version number and builds the
 * ClientRequest for a given version, which lets OnlineClient.execute fall back to an older one.
 * Static helpers turn ArchiveImportPage state into a serialized string for request bodies and back
 * again.
 */
package t3.utils.online.client;

import java.nio.charset.StandardCharsets;

import t3.utils.NestedMap;
import t3.utils.Serialization;
import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateFactory;
import t3.utils.state.StateParams;

public abstract class RequestFactory {
    public abstract int latestVersion();
    public abstract ClientRequest requestFor(final int requestVersion);

    public static String serialize(final ArchiveImportPage data) {
        return Serialization.serialize(data.getState().toMap());
    }

    /**
     * The string's UTF-8 bytes are read as a NestedMap, and the method returns null when no state
     * can be built from that map.
     */
    public static ArchiveImportPage readArchive(final Class type, String encodedString) {
        final NestedMap nestedMap = NestedMap.fromBytes(encodedString.getBytes(StandardCharsets.UTF_8));
        final State state = StateFactory.create(nestedMap);
        if (null == state)
            return null;

        return (ArchiveImportPage) ArchiveImportPage.restore(type, state, new StateParams());
    }
}
