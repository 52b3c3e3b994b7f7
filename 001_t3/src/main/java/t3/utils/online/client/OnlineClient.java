/*
 * Sends versioned requests to one server as form-encoded POSTs over HTTPS and turns the replies
 * into Response objects. execute asks a RequestFactory for its latest request version and, if the
 * server answers that it only knows an older one, retries once with that version. send builds the
 * URL, applies the prepared TLS socket factory, sets fixed headers and adds pending server tokens
 * to the body. It then reads the reply as a form-encoded map and records the server's reported
 * version per base URL in a shared static map. It may show a warning when that version changed and
 * is older than the application, and it maps status codes to exceptions.
 */
package t3.utils.online.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.pmw.tinylog.Logger;

import t3.common.license.LicenseManager2;
import t3.common.lic2.Certificate3T;
import t3.common.lic.account.UsageToken;
import t3.common.lic.account.UsageTokenStore;
import t3.utils.appprops.AppProperties;
import t3.utils.ssh.SshSettings;
import t3.utils.tls.TlsSocketFactoryBuilder;
import t3.utils.tls.TlsConfigException;
import t3.utils.widgets.SwtHelper;
import app.utils.connman.ProxyConnection;
import t3.utils.connman.socket.ProxiedSocketFactory;
import t3.utils.TextUtils;
import t3.utils.Serialization;
import t3.utils.AppLicense;
import t3.utils.connman.version.Connection2;
import t3.utils.gui.notification.NotificationType;
import t3.utils.gui.notification.MessageReporter;
import t3.utils.gui.notification.Notification;
import t3.utils.server3t.ServerDeliveryState;
import t3.utils.server3t.ServerStateRegistry;
import t3.utils.server3t.SignedUsageReport;
import t3.eldanex.actions.AppWindow;

public class OnlineClient {
    /**
     * Shared by every instance; used only to decide whether an access token header is built.
     */
    private final static LicenseManager2 licenseManager = new LicenseManager2();

    private final String baseUrl;
    private final Proxy proxy;
    private final boolean acceptAnyCert;
    /**
     * Left null when the TLS builder fails; send then keeps the connection's default socket
     * factory and hostname check.
     */
    private SSLSocketFactory sslSocketFactory;

    /**
     * Last version reported per base URL, shared across all clients; reads and writes are
     * synchronized on the map itself.
     */
    private final static Map serverVersions = new HashMap<>();

    public static OnlineClient create(String host, int port,
                                      Proxy proxy, boolean acceptAnyCert,
                                      SshSettings sshSettings) {
        return new OnlineClient(host, port, proxy, acceptAnyCert, sshSettings);
    }

    /**
     * Reads host, port, proxy, certificate policy and SSH settings from the application properties
     * on each call, so a new client reflects the current settings.
     */
    public static OnlineClient createDefault() {
        return new OnlineClient(
                AppProperties.getInstance().getServer3tHostName(),
                AppProperties.getInstance().getServer3tPort(),
                AppProperties.getInstance().getServer3tProxy(),
                AppProperties.getInstance().isServer3tAcceptAnyCert(),
                AppProperties.getInstance().getServer3tSshConnectionInfo()
        );
    }

    private OnlineClient(final String host, final int port,
                         final Proxy proxy, final boolean acceptAnyCert,
                         final SshSettings sshSettings) {
        this.baseUrl = String.format("https://%s:%d", host, port);
        this.proxy = proxy;
        this.acceptAnyCert = acceptAnyCert;

        final TlsSocketFactoryBuilder builder = TlsSocketFactoryBuilder.create();
        // Accepting any certificate here is paired with disabling the hostname check in send.
        if (acceptAnyCert) {
            builder.trustAnyCertificate();
        }

        // With SSH enabled, TLS runs over sockets opened through a ProxyConnection built from the
        // same proxy and the SSH settings.
        if (sshSettings.isEnabled()) {
            final ProxiedSocketFactory socketFactory = new ProxiedSocketFactory(new ProxyConnection(proxy, sshSettings));
            builder.setSocketFactory(socketFactory);
        }

        try {
            sslSocketFactory = builder.build();
        } catch (final TlsConfigException e) {
            Logger.error(e);

            // fall back to the default socket factory
            sslSocketFactory = null;
        }
    }

    /**
     * Builds a default client only to get its base URL, then looks up the delivery state the
     * registry keeps for that source.
     */
    public static ServerDeliveryState getServerDeliveryState() {
        return ServerStateRegistry.getInstance().getStateBySource(createDefault().getBaseUrl());
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * When the connection has an error stream, the whole trimmed error body goes under the key
     * 'content' for the caller's error message. Otherwise the body is split on '&', each pair on
     * its first '=', and both halves are URL-decoded, so 'a=1&b=x%3Dy' gives {a: 1, b: x=y}. Empty
     * pairs and pairs with an empty key are skipped.
     */
    private static Map readResponseMap(final HttpURLConnection con) throws IOException {
        final Map map = new HashMap();

        if (null == con.getErrorStream()) {
            final InputStreamReader inputStreamReader = new InputStreamReader(con.getInputStream());
            final BufferedReader in = new BufferedReader(inputStreamReader);

            final String content = in.lines().collect(Collectors.joining("\n"));
            for (final String param: content.trim().split("&")) {
                if (TextUtils.isNullOrEmpty(param)) continue;

                final String[] parts = param.split("=", 2);
                if (TextUtils.isNullOrEmpty(parts[0])) continue;

                map.put(
                        URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        URLDecoder.decode(parts[1], StandardCharsets.UTF_8)
                );
            }
        } else {

            final InputStreamReader inputStreamReader = new InputStreamReader(con.getErrorStream());
            final BufferedReader in = new BufferedReader(inputStreamReader);
            final String content = in.lines().collect(Collectors.joining("\n")).trim();

            map.put("content", content);
        }

        return map;
    }

    /**
     * At most two attempts are made: the latest version, then the version the server names. A
     * second refusal becomes an IOException, and a named version of 0 means the path is unknown,
     * so there is no retry. Example: latest 2, server answers 421 with handler version 1, so
     * requestFor(1) is sent.
     */
    public Response execute(final RequestFactory factory) throws IOException {
        final int latestVersion = factory.latestVersion();

        final ClientRequest request = factory.requestFor(latestVersion);
        try {
            return send(request);
        } catch (final UnsupportedVersionException e) {
            // the server does not support the latest version of this request
            if (0 == e.getSupportedVersion()) {
                // the server does not know this request at all
                throw new IOException(String.format("the server does not support request %s",
                        request.getPath()));
            }

            Logger.warn("the server only supports version {} < {} of request {}",
                    e.getSupportedVersion(), latestVersion,
                    request.getPath());

            try {
                // requestFor throws IllegalArgumentException for a version the factory lacks;
                // execute lets it pass to the caller.
                return send(factory.requestFor(e.getSupportedVersion()));
            } catch (final UnsupportedVersionException e2) {
                throw new IOException(e2);
            }
        }
    }

    private Response send(final ClientRequest request) throws IOException, UnsupportedVersionException {
        String urlString = baseUrl + request.getPath();

        final String queryString = request.getQueryString();
        if (!TextUtils.isNullOrEmpty(queryString)) {
            urlString += "?" + queryString;
        }

        // prepare request
        final HttpURLConnection con = (HttpURLConnection) (new URL(urlString)).openConnection(proxy);

        // The custom factory applies only to HTTPS connections; when the builder failed, the
        // defaults stay in place.
        if ((con instanceof HttpsURLConnection) && (null != sslSocketFactory)) {
            ((HttpsURLConnection) con).setSSLSocketFactory(sslSocketFactory);
            // host names are only ignored when any certificate is accepted
            if (acceptAnyCert) {
                ((HttpsURLConnection) con).setHostnameVerifier((s, sslSession) -> true);
            }
        }

        // Every request is a POST with a body, since the serverTokens parameter below is always
        // added.
        con.setDoOutput(true);
        con.setRequestMethod("POST");
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Empty when there is no valid trial license or no stored usage token.
        con.setRequestProperty("X-3T-AccessToken", this.buildAccessTokenHeader());
        con.setRequestProperty("X-3T-RequestVersion", String.valueOf(request.getRequestVersion()));
        con.setRequestProperty("X-3T-ApplicationId", AppProperties.getInstance().getAnonymousId());
        con.setRequestProperty("X-3T-ApplicationVersion", AppLicense.getConnectionInfo().toString());

        // set custom headers
        request.getHeaders().forEach(con::addRequestProperty);

        // append generic parameters
        request.addBodyParam("serverTokens",
                Serialization.serialize(ServerStateRegistry.getInstance().getPendingServerTokens()));

        // write body
        try(OutputStreamWriter out = new OutputStreamWriter(con.getOutputStream())) {
            // Closing the writer at the end of the try block finishes the body before the response
            // code is read.
            out.write(request.getBody());
        }

        // get response
        final int responseCode = con.getResponseCode();

        // get response headers
        final Map<String, List<String>> headers = con.getHeaderFields();

        // get response body
        final Map responseMap = readResponseMap(con);

        // An unparsable value falls back to the same version as a missing header.
        final List<String> serverVersionValues = headers.get("X-3T-Server-Version");
        final Connection2 serverVersion;
        if ((null == serverVersionValues) || serverVersionValues.isEmpty()) {
            // fall back to 2020.8 if the header is missing
            serverVersion = Connection2.ofMajorMinor(2020, 8);
        } else {
            serverVersion =
                    Connection2.parse(serverVersionValues.get(0))
                            .orElse(Connection2.ofMajorMinor(2020, 8));
        }

        // get the previously known version and store the reported one
        final Connection2 prevVersion;
        // Reading and replacing under one lock gives each call the value stored by the previous
        // call for this URL. A version change is therefore noticed once rather than on every
        // request; the first request per URL sees null and counts as a change.
        synchronized (serverVersions) {
            prevVersion = (Connection2) serverVersions.get(baseUrl);
            serverVersions.put(baseUrl, serverVersion);
        }

        // The reported version is compared against this application version to decide on the
        // warning.
        final Connection2 appVersion = AppLicense.getConnectionInfo();

        // log the versions
        Logger.debug(
                "Reported server version: {0}, known server version: {1}, application version: {2}",
                    serverVersion.toString(),
                    (null == prevVersion ? "none" : prevVersion.toString()),
                    appVersion.toString()
        );

        // notify the user if a changed server version is older than the application, unless skipped
        if (!serverVersion.equals(prevVersion) &&
            serverVersion.isLessThan(appVersion) &&
            !AppProperties.getInstance().isServer3tIgnoredVersion(appVersion.toString())) {

            // The skip action stores the application version as ignored, so later checks with that
            // same application version stay silent.
            Notification notification = new Notification(
                    NotificationType.WARNING,
                    "Gateway is outdated",
                    String.format(
                            "Your current Gateway version %s is lower than your Workbench version %s. " +
                                    "Consider updating Gateway.",
                            serverVersion.toString(), appVersion.toString()
                    ),
                    "Skip this version",
                    () -> AppProperties.getInstance()
                            .addServer3tIgnoredVersion(appVersion.toString()),
                    true
            );

            // Posted to the default display's thread so the dialog is built there and not on the
            // calling thread.
            SwtHelper.runAsyncOnDefaultDisplay(() ->
                    MessageReporter.INSTANCE.show(AppWindow.current().getShell(),
                            notification));
        }

        // Status checks come after the version bookkeeping, so refused or failed requests still
        // update the known server version and may warn.
        if (responseCode == 421) {
            // 421: the handler version is not supported
            final List<String> versions = headers.get("X-3T-HandlerVersion");
            // The header carries the handler version the server accepts for this path; execute
            // retries with it.
            final int version = Integer.parseInt(versions.get(0));
            throw new UnsupportedVersionException(version);
        } else if (responseCode == 404) {
            // 404: no handler found for the requested path
            throw new UnsupportedVersionException(0);
        } else if (responseCode != 200) {
            // For other status codes the message is the error body that readResponseMap stored
            // under 'content'.
            throw new IOException(TextUtils.asString(responseMap.get("content")));
        }

        // Removed so the Response sees only request-specific values; the decoded report goes to
        // the registry under this client's base URL.
        final String signedUsageReportState = (String) responseMap.remove("signedUsageReport");
        if (null != signedUsageReportState) {
            final SignedUsageReport usageReport = (SignedUsageReport) Serialization.deserialize(signedUsageReportState);
            ServerStateRegistry.getInstance().receiveUsageReport(baseUrl, usageReport);
        }

        return request.toResponse(responseMap);
    }

    /**
     * The header is 'usageToken:' followed by the Base64 usage certificate, a comma, and the other
     * certificates in Base64 joined by commas. A usage certificate U with others A and B gives
     * usageToken:U,A,B; with no other certificates the value ends in a comma.
     */
    private String buildAccessTokenHeader() {
        if (!licenseManager.getTrialLicense().getStatus().isValid())
            return "";

        final UsageToken usageToken = UsageTokenStore.getInstance().loadToken();
        if (null == usageToken) {
            return "";
        }

        final Certificate3T usageCert = usageToken.getCertificate();
        final String usageCertString = usageCert.encodeBase64();
        final String otherCertsString = String.join(",",
                usageToken.getCertificates().stream()
                        .map(Certificate3T::encodeBase64).collect(Collectors.toList())
        );
        return String.format("usageToken:%s,%s", usageCertString, otherCertsString);
    }
}
