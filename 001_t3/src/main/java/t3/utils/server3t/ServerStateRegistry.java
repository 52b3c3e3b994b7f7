/*
 * Process-wide registry keyed by server id. It routes incoming usage reports and server tokens to
 * one ServerDeliveryState per server, remembers which server each source last reported, and
 * answers the pending checks that LicenseManagerRelay polls. All map access goes through
 * synchronized methods. Listeners live in their own synchronized set, so adding and removing them
 * does not need the registry lock.
 */
package t3.utils.server3t;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

public class ServerStateRegistry {

    private static final ServerStateRegistry INSTANCE = new ServerStateRegistry();

    public static ServerStateRegistry getInstance() {
        return INSTANCE;
    }

    private final Map<String, ServerDeliveryState> statesByServerId;
    private final Map<String, String> serverIdBySource;
    private final Set<Consumer<SignedUsageReport>> listeners;

    private ServerStateRegistry() {
        statesByServerId = new HashMap<>();
        serverIdBySource = new HashMap<>();
        listeners = Collections.synchronizedSet(new HashSet<>());
    }

    /**
     * Callers must hold the registry lock, because both maps are plain HashMaps.
     */
    private ServerDeliveryState getOrCreateState(String serverId) {
        ServerDeliveryState serverState = statesByServerId.get(serverId);
        if (serverState == null) {
            serverState = new ServerDeliveryState(serverId);
            statesByServerId.put(serverId, serverState);
        }
        return serverState;
    }

    public void addListener(Consumer<SignedUsageReport> listener) {
        listeners.add(listener);
    }

    public void removeListener(Consumer<SignedUsageReport> listener) {
        listeners.remove(listener);
    }

    public synchronized void receiveUsageReport(String source, SignedUsageReport usageReport) {
        Logger.debug("received usage report from {} {}", source, usageReport);
        // A source that later reports a different server id is remapped to that id.
        serverIdBySource.put(source, usageReport.getServerId());
        getOrCreateState(usageReport.getServerId()).receiveUsageReport(usageReport);
        // Iterating a synchronized set requires holding that set's own lock.
        synchronized (listeners) {
            // Listeners run on the calling thread while both locks are held. They hear every
            // report, including one the state ignored because it was not newer.
            listeners.forEach(listener -> listener.accept(usageReport));
        }
    }

    /**
     * Finds the server state by the source that last sent a usage report for that server.
     */
    public synchronized ServerDeliveryState getStateBySource(String source) {
        // Returns null when this source has never sent a usage report.
        String serverId = serverIdBySource.get(source);
        if (serverId == null) {
            return null;
        }
        return statesByServerId.get(serverId);
    }

    public synchronized void markUsageReportDelivered(SignedUsageReport usageReport) {
        // Creates the state if the server was never seen, so a delivery can be recorded before any
        // report arrives.
        getOrCreateState(usageReport.getServerId()).markDelivered(usageReport);
    }

    public synchronized void receiveServerToken(String serverId, EncryptedServerToken serverToken) {
        getOrCreateState(serverId).receiveServerToken(serverToken);
    }

    public synchronized boolean hasPendingUsageReports() {
        return statesByServerId.values().stream().anyMatch(ServerDeliveryState::isUsageReportPending);
    }

    public synchronized Map getPendingUsageReports() {
        // Builds a fresh map from server id to report, so callers may use it after the lock is
        // released.
        Map result = new HashMap<>();
        for (Map.Entry<String, ServerDeliveryState> entry : statesByServerId.entrySet()) {
            String serverId = entry.getKey();
            ServerDeliveryState state = entry.getValue();
            if (state.isUsageReportPending()) {
                result.put(serverId, state.getUsageReport());
            }
        }
        return result;
    }

    public synchronized boolean hasPendingServerTokens() {
        return statesByServerId.values().stream().anyMatch(ServerDeliveryState::isServerTokenPending);
    }

    public synchronized Map getPendingServerTokens() {
        // Uses the same shape for tokens, keyed by server id.
        Map result = new HashMap<>();
        for (Map.Entry<String, ServerDeliveryState> entry : statesByServerId.entrySet()) {
            String serverId = entry.getKey();
            ServerDeliveryState state = entry.getValue();
            if (state.isServerTokenPending()) {
                result.put(serverId, state.getServerToken());
            }
        }
        return result;
    }
}
