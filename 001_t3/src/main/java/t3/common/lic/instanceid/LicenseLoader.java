/*
 * Talks to the license portal to obtain a signed usage token for this instance. requestUsageToken
 * first takes an access token from the session and an instance ID from the registrar. It then
 * builds a certificate request from the stored key pair and posts it together with the pending
 * server usage reports and host details. The response can carry server tokens, which go to the
 * server state registry and mark matching reports delivered, and a usage token with its
 * certificate chain, which is verified before it is returned. checkConnectivity is a separate
 * reachability probe.
 */
package t3.common.lic.instanceid;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.time.Instant;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.pmw.tinylog.Logger;

import t3.common.auth.AuthSession;
import t3.common.auth.LicensePortalSettings;
import t3.common.http.client.HttpClient;
import t3.common.http.client.HttpResponse2;
import t3.common.lic.account.TokenVerifier;
import t3.common.lic.account.UsageToken;
import t3.common.lic2.Certificate3T;
import t3.common.lic2.CertificateRequest3T;
import t3.common.lic2.CertificateRequestBuilder;
import t3.utils.AppLicense;
import t3.utils.Platform;
import t3.utils.UrlUtils2;
import t3.utils.appprops.AppProperties;
import t3.utils.json2.GsonFactory;
import t3.utils.server3t.EncryptedServerToken;
import t3.utils.server3t.ServerStateRegistry;
import t3.utils.server3t.SignedUsageReport;
import t3.utils.tls.CertificateDiagnostics;

public class LicenseLoader {
    /**
     * This is the same shared store the registrar writes to, so the certificate request is built
     * from the key pair that was registered.
     */
    private final InstanceIdStore instanceStore = InstanceIdStore.getInstance();
    private final AuthSession requestSession = new AuthSession();
    private final InstanceRegistrar instanceRegistrar = new InstanceRegistrar();

    // Throws an IOException unless the license portal answers with a status below 300
    public void checkConnectivity(int connectTimeout, AppProperties appProperties) throws IOException {
        // When the 3t.logCertificates system property is set, the portal's TLS certificates are
        // logged before the probe; a failure there is only logged.
        if (System.getProperties().containsKey("3t.logCertificates")) {
            openLicensePortal();
        }
        Logger.debug("Checking connectivity");
        HttpResponse2 response = HttpClient.create(appProperties)
                .get(UrlUtils2.toUri(LicensePortalSettings.INSTANCE.getLicensePortalApiUrl()))
                .setTimeout(connectTimeout)
                .execute();
        // A status of 200 passes, while 301 or 404 throws. Redirects therefore count as failures,
        // and the response body is included in the message.
        int responseStatus = response.getStatusCode();
        if (responseStatus >= 300) {
            throw new IOException(String.format("Unexpected response. Status: %d, response body: %s", responseStatus, response.getBody()));
        }
    }

    private void openLicensePortal() {
        try {
            CertificateDiagnostics.logCertificates(UrlUtils2.toUri(LicensePortalSettings.INSTANCE.getLicensePortalApiUrl()).toURL());
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * A null payload is ignored. The hostname field is added only when the local name resolves and
     * is not blank.
     */
    private void addSystemInfo(JsonObject payload) {
        if (payload == null) {
            return;
        }
        payload.addProperty("osInfo", Platform.getOSInfoText());
        payload.addProperty("t3AppVersion", AppLicense.getConnectionInfo().toFullString());
        payload.addProperty("t3AnonAppId", AppProperties.getInstance().getAnonymousId());
        resolveHostname().ifPresent(hostname -> payload.addProperty("hostname", hostname));
    }

    private Optional<String> resolveHostname() {
        try {
            // Stripping surrounding whitespace means a host name made only of spaces is treated as
            // blank.
            String hostname = InetAddress.getLocalHost().getHostName().strip();
            if (!hostname.isEmpty()) {
                return Optional.of(hostname);
            } else {
                Logger.warn("Blank host name found. Ignoring hostname.");
            }
        } catch (UnknownHostException e) {
            Logger.warn("Local host name could not be resolved into an address");
        }
        return Optional.empty();
    }

    /**
     * Returns the verified token, or null when the response lacks usageToken or certificateChain,
     * or when a GeneralSecurityException occurs (logged at debug level). An IOException from the
     * HTTP calls reaches the caller.
     */
    public UsageToken requestUsageToken(int connectTimeout) throws NotLoggedInException, IOException {
        try {
            String accessToken = requestSession.getAccessToken();
            String instanceId = instanceRegistrar.fetchOrRegisterInstanceId();
            Logger.debug("Requesting usage token");
            CertificateRequest3T csr = new CertificateRequestBuilder()
                    .keyPair(instanceStore.getKeyPair())
                    .build();
            // This snapshot is reused after the response arrives, so only reports actually sent in
            // this request can be marked delivered.
            Map<String, SignedUsageReport> serverUsageReports = ServerStateRegistry.getInstance().getPendingUsageReports();
            JsonObject reportsJson = buildUsageReports(serverUsageReports);
            JsonObject payload = new JsonObject();
            payload.addProperty("instanceId", instanceId);
            payload.addProperty("csr", csr.encodeBase64());
            payload.add("serverUsageReports", reportsJson);
            addSystemInfo(payload);
            JsonObject respJson = HttpClient.createDefault()
                    .postJson(UrlUtils2.toUri(LicensePortalSettings.INSTANCE.getLicensePortalApiUrl() + "/s3t-api/usage-token"), payload)
                    .setBearerToken(accessToken)
                    .setTimeout(connectTimeout)
                    .execute()
                    .getBodyAsJson();
            // Server tokens are applied before the usage token is examined, so reports are
            // acknowledged even when the response carries no usage token.
            if (respJson.has("serverTokens")) {
                applyServerTokens(serverUsageReports, respJson.get("serverTokens"));
            }

            if (respJson.has("usageToken") && respJson.has("certificateChain")) {
                Certificate3T usageToken = Certificate3T.fromBase64Encoded(respJson.get("usageToken").getAsString());
                Set<Certificate3T> signerCerts = new HashSet<>();
                for (JsonElement certJson : respJson.getAsJsonArray("certificateChain")) {
                    signerCerts.add(Certificate3T.fromBase64Encoded(certJson.getAsString()));
                }
                UsageToken token = new UsageToken(usageToken, signerCerts);
                // A GeneralSecurityException raised here is caught below, so the caller gets null
                // rather than an unverified token.
                TokenVerifier.verifyToken(token);
                return token;
            }
            return null;
        } catch (GeneralSecurityException e) {
            Logger.debug(e);
            return null;
        }
    }

    /**
     * Expects a JSON object keyed by server ID. Each value holds serverToken,
     * serverTokenFingerprint, two ISO-8601 instants and a serverTokenCertificationPath list.
     * Instant.parse throws on a missing or malformed instant, and that exception leaves
     * requestUsageToken uncaught.
     */
    private static void applyServerTokens(Map<String, SignedUsageReport> serverUsageReports, JsonElement serverTokensJson) {
        Map<String, Map> serverTokens = GsonFactory.getGson().fromJson(serverTokensJson, Map.class);
        serverTokens.entrySet().forEach(entry -> {
            String serverId = entry.getKey();
            Map tokenInfo = entry.getValue();
            ServerStateRegistry.getInstance().receiveServerToken(serverId, new EncryptedServerToken(
                    (String) tokenInfo.get("serverToken"),
                    (String) tokenInfo.get("serverTokenFingerprint"),
                    Instant.parse((String) tokenInfo.get("serverTokenTimestamp")),
                    Instant.parse((String) tokenInfo.get("serverTokenRefreshAfter")),
                    (List<String>) tokenInfo.get("serverTokenCertificationPath")
            ));
            // A token for a server with no pending report is still received; only servers present
            // in the sent snapshot get their report marked delivered.
            SignedUsageReport report = serverUsageReports.get(serverId);
            if (report != null) {
                ServerStateRegistry.getInstance().markUsageReportDelivered(report);
            }
        });
    }

    /**
     * Produces the shape {serverId: {content, signature}}. An empty map yields an empty object, so
     * the serverUsageReports field is always present in the payload.
     */
    private static JsonObject buildUsageReports(Map<String, SignedUsageReport> serverUsageReports) {
        JsonObject reportsJson = new JsonObject();
        serverUsageReports.entrySet().forEach(entry -> {
            String serverId = entry.getKey();
            SignedUsageReport report = entry.getValue();
            JsonObject reportJson = new JsonObject();
            reportJson.addProperty("content", report.getContent());
            reportJson.addProperty("signature", report.getSignature());
            reportsJson.add(serverId, reportJson);
        });
        return reportsJson;
    }
}
