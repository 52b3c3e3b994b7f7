/*
 * Tracks, for one server id, the newest usage report and server token received and the report last
 * delivered. From these it derives whether a token still has to go to the server or a report to
 * the license manager. Older or same-time arrivals are ignored, while markDelivered records
 * whatever it is given.
 */
package t3.utils.server3t;

import java.time.Instant;

import org.pmw.tinylog.Logger;

import t3.utils.connman.version.DottedVersion;

public class ServerDeliveryState {

    private final String serverId;
    private SignedUsageReport usageReport = null;
    private SignedUsageReport deliveredUsageReport = null;
    private EncryptedServerToken serverToken = null;

    public ServerDeliveryState(String serverId) {
        this.serverId = serverId;
    }

    public void receiveUsageReport(SignedUsageReport newUsageReport) {
        // Only a strictly later timestamp replaces the stored report, so a repeat with the same
        // timestamp is dropped.
        if (this.usageReport == null
                || newUsageReport.getTimestamp().isAfter(this.usageReport.getTimestamp())) {
            this.usageReport = newUsageReport;
            logState("usage report received");
        }
    }
    
    public DottedVersion getServerRelease() {
        if (usageReport == null) {
            return null;
        }
        // Returns null both when no report exists and when its version text does not parse.
        return DottedVersion.parse(usageReport.getServerVersion()).orElse(null);
    }

    public void markDelivered(SignedUsageReport report) {
        // Replaces the delivered report unconditionally, even with an older one.
        deliveredUsageReport = report;
        logState("usage report delivered");
    }

    public void receiveServerToken(EncryptedServerToken newServerToken) {
        if (this.serverToken == null
                || newServerToken.getTimestamp().isAfter(this.serverToken.getTimestamp())) {
            this.serverToken = newServerToken;
            logState("server token received");
        }
    }

    private void logState(String event) {
        Logger.debug("{}: {}{}{}", event, this,
            isUsageReportPending() ? " [usage report pending]" : "",
            isServerTokenPending() ? " [server token pending]" : "");
    }

    public SignedUsageReport getUsageReport() {
        return usageReport;
    }

    public EncryptedServerToken getServerToken() {
        return serverToken;
    }

    public boolean isServerTokenPending() {
        if (serverToken == null) {
            return false;
        }
        if (usageReport == null) {
            return true;
        }
        // The token is pending only if it is newer than the token the server named in its report
        // and also has a different fingerprint. A newer token whose fingerprint the server already
        // reports counts as delivered.
        return serverToken.getTimestamp().isAfter(usageReport.getServerTokenTimestamp()) &&
            !serverToken.getServerTokenFingerprint().equals(usageReport.getServerTokenFingerprint());
    }

    public boolean isUsageReportPending() {
        if (usageReport == null) {
            // never received a usage report
            return false;
        }
        if (serverToken == null) {
            // received a usage report but not a server token yet
            return true;
        }

        if (Instant.now().isAfter(serverToken.getRefreshAfter())) {
            // received a server token but it needs a refresh
            return true;
        }

        if (deliveredUsageReport == null) {
            // received a usage report and then a server token but the usage report contents hasn't been delivered yet
            return true;
        }

        // pending if there is a newer usage report that actually contains different data
        return usageReport.getTimestamp().isAfter(deliveredUsageReport.getTimestamp()) && !usageReport.sameAs(deliveredUsageReport);
    }

    @Override
    public String toString() {
        return String.format("{ serverId = \"%s\", serverToken = %s, usageReport = %s, deliveredUsageReport = %s }",
                serverId, serverToken, usageReport, deliveredUsageReport);
    }

}
