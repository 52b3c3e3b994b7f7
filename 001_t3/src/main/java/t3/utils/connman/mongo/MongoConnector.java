/*
 * Opens MongoDB client connections and runs server, database and collection metadata commands on
 * them through one lazily created shared instance. connect hands off to establishConnection, which
 * builds the host list from the standard or SRV settings, picks the socket factory (plain proxied,
 * TLS, SSH, or SSH carrying TLS), fills the driver options and credential, creates the MongoClient
 * and then reads user roles, database names, server version and feature compatibility version,
 * reporting each step to a ConnectionLogger. Any failure during connect releases the SSH tunnel
 * and closes the client before a ConnectionException is thrown. The remaining public methods take
 * an open MongoConnection; most run their command on AsyncRunner and hand results to a callback
 * and failures to an error handler. Kerberos setup writes JVM-wide security and system properties
 * and static credentials on KerberosCallbackHandler, so that state is shared by every connection
 * in the process.
 */
package t3.utils.connman.mongo;

import com.google.common.base.Charsets;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.io.Resources;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientOptions;
import com.mongodb.MongoClientURI;
import com.mongodb.MongoCredential;
import com.mongodb.MongoException;
import com.mongodb.MongoInterruptedException;
import com.mongodb.MongoNotPrimaryException;
import com.mongodb.MongoQueryException;
import com.mongodb.MongoServerException;
import com.mongodb.ReadPreference;
import com.mongodb.ServerAddress;
import com.mongodb.client.ListIndexesIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.connection.ClusterConnectionMode;
import com.mongodb.connection.ServerDescription;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import com.mongodb.event.CommandListener;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.lang3.StringUtils;
import org.bson.BsonArray;
import org.bson.BsonDocument;
import org.bson.BsonInt32;
import org.bson.BsonInt64;
import org.bson.BsonString;
import org.bson.BsonValue;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.ssh.SshTunnelBuilder;
import t3.utils.access.MongoRoleManager;
import t3.utils.access.model.ConnectionUser;
import t3.utils.access.model.Role;
import t3.utils.access.model.UserDirectory;
import t3.utils.codec.query.CollectionView;
import t3.utils.bson2.BsonConverter;
import t3.utils.bson2.DocumentFactory;
import t3.utils.bson2.async.AsyncRunner;
import t3.utils.command.CommandResults;
import app.utils.connman.MongoConnection;
import app.utils.connman.ConnectionException;
import app.utils.connman.ConnectionLogger;
import app.utils.connman.AuthMethod;
import app.utils.connman.ConnectionStringCodec;
import app.utils.connman.ConnectionTaskResult;
import app.utils.connman.MongoConnectionInfo;
import app.utils.connman.ReadPreferenceMode;
import t3.utils.connman.kerberos.KerberosCallbackHandler;
import t3.utils.connman.model.DBServerDescription;
import t3.utils.connman.version.ServerVersion;
import t3.utils.connman.socket.ProxiedSocketFactory;
import t3.utils.QueryTask;
import t3.utils.Feature2;
import t3.utils.TextUtils;
import t3.utils.NamedThread;
import t3.utils.features.AppFeatures;
import t3.utils.tls.CertificatePreference;
import t3.utils.tls.TlsSocketFactoryBuilder;
import app.utils.document.RootDocument;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import app.utils.document.ValueFormatter;

/**
 * Connects to MongoDB servers and reads server, database and collection metadata.
 */
public class MongoConnector {


    /**
     * Holds the shared connector; it stays null until the first getInstance call creates it, and
     * is never replaced afterwards.
     */
    private static MongoConnector instance;


    /**
     * Private, so getInstance is the only way to obtain a connector.
     */
    private MongoConnector() { }


    /**
     * Returns the shared connector, creating it on the first call and returning that same object
     * on every later call.
     */
    public static MongoConnector getInstance() {
        if (MongoConnector.instance == null) {
            MongoConnector.instance = new MongoConnector();
        }
        return MongoConnector.instance;
    }


    /**
     * Turns a certificate's DER encoding into PEM text: a BEGIN line, the Base64 body wrapped at
     * 64 characters per line with CRLF endings, then an END line. For example, a 100-character
     * Base64 body is written as one 64-character line and one 36-character line. The FROM_OS trust
     * callback in configureSsl uses this to hand each trusted certificate to the connection info.
     */
    private byte[] toPem(Certificate certificate) throws CertificateEncodingException, IOException {

        final int BASE64_LINE_LENGTH_MAX = 64;
        final String LINE_SEPARATOR = "\r\n";
        final String CERTIFICATE_BEGIN = "-----BEGIN CERTIFICATE-----" + LINE_SEPARATOR;
        final String CERTIFICATE_END = "-----END CERTIFICATE-----" + LINE_SEPARATOR;

        ByteArrayOutputStream pemCertStream = new ByteArrayOutputStream(1024);
        byte[] derCert = certificate.getEncoded();
        pemCertStream.write(CERTIFICATE_BEGIN.getBytes(StandardCharsets.US_ASCII));
        byte[] pemCertPre = Base64.getEncoder().encode(derCert);
        // Counts characters written on the current Base64 line; it resets to zero after each full
        // 64-character line once the separator has been written.
        int count = 0;
        for(byte b: pemCertPre) {
            pemCertStream.write(b);
            count++;
            if (count == BASE64_LINE_LENGTH_MAX) {
                count = 0;
                pemCertStream.write(LINE_SEPARATOR.getBytes(StandardCharsets.US_ASCII));
            }
        }

        // Ends a partial last line. When the Base64 length is an exact multiple of 64, the loop
        // has already written the separator and count is zero, so no empty line appears before the
        // END marker.
        if (count != 0) {
            pemCertStream.write(LINE_SEPARATOR.getBytes(StandardCharsets.US_ASCII));
        }

        pemCertStream.write(CERTIFICATE_END.getBytes(StandardCharsets.US_ASCII));
        return pemCertStream.toByteArray();
    }


    /**
     * Performs the whole connect sequence and returns a connection that has already been refreshed
     * and given its database names, version and, where possible, feature compatibility version. A
     * non-null sd limits the connection to that one member. Every Throwable is turned into a
     * ConnectionException whose message comes from MongoConnectionInfo.getErrorMessage; it is
     * reported to the progress logger and then thrown.
     */
    private MongoConnection establishConnection(MongoConnectionInfo mci, ConnectionLogger pla, DBServerDescription sd) throws ConnectionException {
        Logger.info("Connecting now {0}", new Date());

        // Substitutes a ConnectionTaskResult when no logger is supplied, so the many progress
        // calls below never need a null check.
        if (null == pla) {
            pla = new ConnectionTaskResult();
        }
        MongoClient mc = null;
        // Stays true until the final step succeeds; the finally block relies on it to release the
        // tunnel and close the client after any failure, including Errors.
        boolean error = true;
        MongoConnection conn;
        try {

            // Waits first when a delay is configured; see applyConnectDelay.
            applyConnectDelay(pla);

            // collect information
            MongoClientOptions.Builder options = new MongoClientOptions.Builder();
            List<ServerAddress> activeHosts;
            pla.stampedInfo("Initializing connection");
            // Only the STANDARD and SRV formats yield a host list; any other format fails
            // immediately.
            switch (mci.getConnectionStringFormat()) {

                case STANDARD:
                    // A standalone connection always uses its single configured server.
                    if (mci.getConnectionType().isStandalone()) {
                        DBServerDescription mbw = mci.getStandaloneServer();
                        activeHosts = new ArrayList<ServerAddress>();
                        activeHosts.add(new ServerAddress(mbw.getHost(), mbw.getPort()));
                    } else {
                        // Without a chosen member, the seed list is every configured host: mongos
                        // routers for a sharded cluster, or the members for a replica set.
                        if (null == sd) {
                            if (mci.getConnectionType().isShardedCluster()) {
                                activeHosts = mci.getShardedClusterHosts().stream()
                                        .map(mbw -> new ServerAddress(mbw.getHost(), mbw.getPort()))
                                        .collect(Collectors.toList());
                            } else {
                                activeHosts = mci.getReplicaSetServers().stream()
                                        .map(mbw -> new ServerAddress(mbw.getHost(), mbw.getPort()))
                                        .collect(Collectors.toList());
                            }
                        } else {
                            activeHosts = new ArrayList<>();
                            activeHosts.add(new ServerAddress(sd.getHost(), sd.getPort()));
                            mci.setClusterConnectionMode(ClusterConnectionMode.SINGLE);
                        }
                    }
                    break;

                case SRV:

                    pla.stampedInfo("Retrieving DNS Records");

                    // An SRV connection cannot be resolved without the seedlist host name.
                    if (StringUtils.isEmpty(mci.getSrvServer())) {
                        throw new Exception("DNS Seedlist (mongo+srv connections) server name is empty.");
                    }

                    // Tries SrvResolver first and falls back to letting the driver resolve the
                    // seedlist only when that yields no hosts.
                    activeHosts = SrvResolver.resolve(mci);

                    if (activeHosts.isEmpty()) {
                        Logger.warn("Failed to discover any servers, trying driver fallback.");
                        activeHosts = discoverSrvHosts(mci);
                    }
                    break;

                default:
                    throw new Exception("Invalid connection type: " + mci.getConnectionType());
            }

            // Both branches can still produce an empty list, for example when the driver fallback
            // finds no servers.
            if (activeHosts.isEmpty()) {
                throw new Exception("Couldn't find any server to connect");
            }

            // ssh tunnel
            SshSocketFactory sshSocketFactory = null;
            // The tunnel is prepared before its socket factory is created; on failure the finally
            // block releases it again.
            if (mci.isSshEnabled()) {

                pla.stampedInfo("Configuring SSH tunnel via " + mci.getSshHost() + ":" + mci.getSshPort());

                SshTunnelBuilder.prepareTunnel(mci);
                sshSocketFactory = new SshSocketFactory(mci);
            }

            // config ssl
            SSLSocketFactory sslSocketFactory = null;
            // TLS material (client key, trust store) is loaded here; configureSsl throws when a
            // required file is missing or unreadable.
            if (mci.getUseSsl()) {

                TlsSocketFactoryBuilder tlsSocketFactoryBuilder = configureSsl(mci, pla);
                try {

                    if (!mci.isSshEnabled()) {
                        // no SSH tunnel
                        tlsSocketFactoryBuilder.setSocketFactory(new ProxiedSocketFactory(mci));
                    }
                    sslSocketFactory = tlsSocketFactoryBuilder.build();
                } finally {
                    // Runs whether or not build() succeeded, so the static Kerberos credentials
                    // and the builder's key passwords are cleared on both paths.
                    KerberosCallbackHandler.clearCredentials();

                    // Only reached after configureSsl has returned a builder, so this check never
                    // finds null here.
                    if (tlsSocketFactoryBuilder != null) {
                        tlsSocketFactoryBuilder.clearPasswords();
                    }
                    Logger.debug("On a thread {0}, removing sensitive information from the callback handler.", Thread.currentThread().getName());
                }
            }

            // setup the socket factory
            SocketFactory connectionSocketFactory;
            // Chooses the driver's socket factory from four combinations of TLS and SSH; a plain
            // connection still goes through ProxiedSocketFactory.
            if (sslSocketFactory == null && sshSocketFactory == null) {
                // completely normal
                connectionSocketFactory = new ProxiedSocketFactory(mci);
            } else if (sslSocketFactory != null && sshSocketFactory == null) {
                // just ssl
                options.sslInvalidHostNameAllowed(mci.allowsAnyHostname());
                // Only the TLS-without-SSH branch sets sslInvalidHostNameAllowed from the
                // connection info; the other branches leave the driver default in place.
                connectionSocketFactory = sslSocketFactory;
            } else if (sslSocketFactory == null && sshSocketFactory != null) {
                // just ssh
                connectionSocketFactory = sshSocketFactory;
            } else {
                // ssh with ssl
                sshSocketFactory.setSslSocketFactory(sslSocketFactory);
                // The SSH factory is handed the TLS factory and is then the one the driver uses.
                connectionSocketFactory = sshSocketFactory;
            }
            options.socketFactory(connectionSocketFactory);


            // Chooses the replica set name and read preference by connection type. A sharded
            // cluster sets only a read preference, and other types leave both null so the driver
            // defaults apply.
            String replicaSetName = null;
            ReadPreferenceMode readPrefMode = null;
            if (mci.getConnectionType().isReplicaSet()) {
                replicaSetName = mci.getReplicaSetName();
                readPrefMode = mci.getReplicaSetReadPreference();
            } else if (mci.getConnectionType().isShardedCluster()) {
                readPrefMode = mci.getShardedClusterReadPreference();
            } else if (mci.getConnectionType().isDNSSeedlist()) {
                replicaSetName = mci.getSrvReplicaSetName();
                readPrefMode = mci.getSrvReplicaSetReadPreference();
            }

            // An empty name is treated like no name, so the driver is not asked to require a
            // replica set.
            if (!Strings.isNullOrEmpty(replicaSetName)) {
                options.requiredReplicaSetName(replicaSetName);
            }

            // Converts the app's own read preference mode into the driver's ReadPreference.
            if (readPrefMode != null) {
                options.readPreference(app.utils.connman.ConnectionStringCodec.toReadPreference(readPrefMode));
            }

            // Copies the idle, server selection, socket and connect timeouts and the retry-writes
            // flag straight from the connection info.
            options.maxConnectionIdleTime(mci.getIdleTimeout());
            options.serverSelectionTimeout(mci.getServerSelectionTimeout());
            options.socketTimeout(mci.getSocketTimeout());
            options.connectTimeout(mci.getConnectTimeout());
            options.retryWrites(mci.isRetryWrites());

            // command listeners
            ((Set<CommandListener>) mci.getCommandListeners()).forEach(options::addCommandListener);

            ClusterDescriptionRecorder recorder = new ClusterDescriptionRecorder();
            MongoClientOptions connectionOptions = recorder.addTo(options).build();

            // Must run before createCredential: for Kerberos it sets the JVM default callback
            // handler that createCredential checks. For every other mode it returns without
            // changing anything.
            configureKerberos(mci, pla);
            // Null for authentication modes that createCredential does not handle, in which case
            // the client is built without a credential.
            MongoCredential credential = createCredential(mci);

            pla.stampedInfo("Connecting to server");
            // SINGLE mode passes only the first address, which makes the driver connect directly
            // to that server. Otherwise the whole list is passed as a seed list.
            if (mci.getClusterConnectionMode() == ClusterConnectionMode.SINGLE) {
                if (credential == null) {
                    mc = new MongoClient(activeHosts.get(0), connectionOptions);
                } else {
                    mc = new MongoClient(activeHosts.get(0), credential, connectionOptions);
                }
            } else {
                if (credential == null) {
                    mc = new MongoClient(activeHosts, connectionOptions);
                } else {
                    mc = new MongoClient(activeHosts, credential, connectionOptions);
                }
            }
            recorder.attach(mc);

            // For SRV connections, the driver may have read a replica set name or an auth source
            // from DNS. These are copied into the connection info only where it still holds an
            // empty string, so values set by the user win.
            if (mci.getConnectionType().isDNSSeedlist()) {
                // driver may have discovered them
                String rsn = mc.getMongoClientOptions().getRequiredReplicaSetName();
                if ("".equals(mci.getReplicaSetName()) && !StringUtils.isEmpty(rsn)) {
                    mci.setReplicaSetName(rsn);
                }
                if ("".equals(mci.getAuthSource()) && mc.getCredential() != null && !StringUtils.isEmpty(mc.getCredential().getSource())) {
                    mci.setUserDatabase(mc.getCredential().getSource());
                }
            }

            // Runs isMaster on the database that matches the auth mode. Any exception it throws,
            // such as an authentication failure, goes to the outer catch and fails the whole
            // connect.
            verifyAuthentication(mci, mc);

            ConnectionUser cu = null;
            // Looks up the connecting user and their privileges so role databases can be listed
            // later. Interruption is rethrown so a cancelled connect stops, while any other
            // failure is only logged and leaves cu null.
            if (mci.hasAuthentication()) {
                pla.stampedInfo("Authenticating as " + mci.getUserName());
                try {
                    Document usersInfoCmd = new Document();
                    usersInfoCmd.put("usersInfo", mci.getUserName());
                    usersInfoCmd.put("showPrivileges", true);
                    Document userInfo = mc.getDatabase(mci.getAuthSource()).runCommand(usersInfoCmd, ReadPreference.primary());

                    // Reads the user only from an ok response that contains a users array;
                    // otherwise cu stays null.
                    if (CommandResults.isOk(userInfo) && userInfo.containsKey("users")) {
                        UserDirectory usd = new UserDirectory();
                        MongoRoleManager.collectUsers(userInfo, mci.getAuthSource(), usd);
                        cu = usd.findUser(mci.getUserName());
                    }
                } catch (MongoInterruptedException pe) {
                    throw pe;
                } catch (Exception pe) {
                    // if the role info can't be collected, still connect
                    Logger.debug(pe);
                }
            }

            pla.stampedInfo("Reading server status from connection");
            // The connection takes ownership of the client from here; on success nothing in this
            // method closes it.
            conn = new MongoConnection(mci, mc, this);
            conn.setCredential(cu);
            conn.refresh();

            pla.stampedInfo("Detecting accessible databases");
            // Called without the collection preload. A true result gets a verbose stamp;
            // exceptions escape to the outer catch and fail the connect.
            if (refreshDatabaseNames(conn, false)) {
                pla.stampVerbose();
            } else {
                pla.stamp();
            }

            pla.info("Detecting MongoDB server version");
            // A null version (the command failed or the result had no version field) is stamped
            // plainly and leaves the version unset on the connection.
            String serverVersion = fetchServerVersion(mci, mc);
            if (serverVersion != null) {
                conn.setServerVersion(serverVersion);
                pla.stampVerbose();
            } else {
                pla.stamp();
            }

            // Feature compatibility version is read only from servers at version 3.4 or later.
            if (conn.isVersionOrLater(ServerVersion.of(3, 4))) {
                pla.info("Detecting MongoDB server feature compatibility version");
                String compatibilityVersion = null;
                // Interruption is rethrown. A query error with code 13 that mentions admin is
                // logged as a warning and stamped, code 8000 is stamped without a log, other query
                // errors are stamped and reported, and any other exception is logged and stamped.
                // In every case except interruption the connect goes on.
                try {
                    compatibilityVersion = fetchFeatureCompatibilityVersion(mc);
                } catch (MongoInterruptedException pe) {
                    throw pe;
                } catch (MongoQueryException pe) {
                    // we don't have permission to query from the admin database.
                    if (pe.getErrorCode() == 13 && pe.getErrorMessage().contains("admin")) {
                        Logger.warn(pe, "failed to discover the server feature compatibility version.");
                        pla.stamp(false, pe, false);
                    } else if (pe.getErrorCode() == 8000) {
                        pla.stamp(false, pe, false);
                    } else {
                        Logger.error(pe, "failed to discover the server feature compatibility version.");
                        pla.stampAndReport(false, pe);
                    }
                } catch (Exception pe) {
                    Logger.error(pe, "failed to discover the server feature compatibility version.");
                    pla.stamp(false, pe, false);
                }

                // Stays null when any of the catches above ran, and then nothing is set.
                if (compatibilityVersion != null) {
                    conn.setFeatureCompatibilityVersion(compatibilityVersion);
                    pla.stampVerbose();
                }
            }

            pla.finalInfo("Connected");

            // Reached only when every step above succeeded; clearing the flag keeps the tunnel and
            // the client open for the returned connection.
            error = false;
        } catch (Throwable th) {
            // mc may still be null here when the failure happened before the client was created.
            String message = MongoConnectionInfo.getErrorMessage(th, mci, mc);
            ConnectionException le = new ConnectionException(message, th);
            pla.stampAndReport(false, le);
            throw le;
        } finally {
            // on failure, release the tunnel and close the client
            if (error) {
                // Cleanup failures are only logged, so the ConnectionException from the catch
                // block is the one that propagates.
                try {
                    SshTunnelBuilder.releaseTunnel(mci);

                    if (null != mc) {
                        mc.close();
                    }
                } catch (Throwable t) {
                    Logger.warn(t, "On closing connection");
                }
            }
        }
        return conn;
    }

    /**
     * Lets the driver resolve an SRV seedlist. It builds a mongodb+srv URI with an empty user and
     * password, adding ssl=false when TLS is off, stores the resolved seed hosts in the connection
     * info, then opens a short-lived probe client. The recorder waits up to the server selection
     * timeout for a cluster description. The addresses in that description are returned, and the
     * probe client is closed even if the wait throws.
     */
    private List discoverSrvHosts(MongoConnectionInfo mci) {
        String mongurl = "mongodb+srv://:@" + mci.getSrvServer();
        if (!mci.getUseSsl()) {
            mongurl = mongurl + "/?ssl=false";
        }

        ClusterDescriptionRecorder recorder = new ClusterDescriptionRecorder();
        // The recorder must be part of the options the URI carries, so that the probe client built
        // from this URI reports its cluster description to it.
        MongoClientURI muri = new MongoClientURI(mongurl, recorder.addTo(MongoClientOptions.builder()));
        // muri.getHosts returns the hosts the driver resolved from the seedlist; these are saved
        // as the connection's SRV hosts.
        mci.setSrvHosts(muri.getHosts().stream().map(DBServerDescription::new).collect(Collectors.toList()));

        MongoClient probeClient = new MongoClient(muri);
        List activeHosts;
        try {
            activeHosts = recorder.awaitDescription(mci.getServerSelectionTimeout()).getServerDescriptions().stream()
                    .map(ServerDescription::getAddress)
                    .collect(Collectors.toList());
        } finally {
            probeClient.close();
        }

        // As in establishConnection, a replica set name or auth source found through DNS fills
        // only empty fields of the connection info.
        if ("".equals(mci.getReplicaSetName()) && !StringUtils.isEmpty(muri.getOptions().getRequiredReplicaSetName())) {
            mci.setReplicaSetName(muri.getOptions().getRequiredReplicaSetName());
        }

        if ("".equals(mci.getAuthSource()) && muri.getCredentials() != null && !StringUtils.isEmpty(muri.getCredentials().getSource())) {
            mci.setUserDatabase(muri.getCredentials().getSource());
        }
        return activeHosts;
    }


    /**
     * Sleeps for the number of milliseconds named by a system property before connecting. A
     * missing or non-numeric property makes parseInt throw, and any exception, including an
     * interrupted sleep, is swallowed, so the connect simply goes on. Zero or negative values
     * cause no delay.
     */
    private void applyConnectDelay(ConnectionLogger pla) {
        try {
            int ms = Integer.parseInt(System.getProperty("3t.delayOnConnect"));
            if (ms > 0) {
                pla.stampedInfo("Preparing connection");
                Thread.sleep(ms);
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Prepares a TLS socket factory builder from the connection info: trust-any mode, an optional
     * client key, and the chosen trust source. A client certificate path must name an existing,
     * readable file. X.509 authentication without a client certificate is rejected. The builder is
     * returned unbuilt so the caller can add the underlying socket factory and clear the
     * passwords.
     */
    private TlsSocketFactoryBuilder configureSsl(MongoConnectionInfo mci, ConnectionLogger pla) throws Exception {
        pla.stampedInfo("Configuring SSL connection");
        TlsSocketFactoryBuilder tlsSocketFactoryBuilder = TlsSocketFactoryBuilder.create();
        if (mci.getCertPreference() == CertificatePreference.ACCEPT_ANY) {
            tlsSocketFactoryBuilder.trustAnyCertificate();
        }

        // try to get keystore material
        if (!Strings.isNullOrEmpty(mci.getClientCertPath())) {
            File fls = Paths.get(mci.getClientCertPath()).toFile();
            if (!fls.exists()) {
                throw new Exception("SSL Client Certificate does not exist: " + mci.getClientCertPath());
            } else if (!fls.canRead()) {
                throw new Exception("SSL Client Certificate is not readable: " + mci.getClientCertPath());
            }

            SslTlsVersion v;
            v = mci.getSslTlsVersion();
            // The feature flag overrides the protocol chosen in the connection settings, forcing
            // TLS 1.2 whatever was selected.
            if (AppFeatures.isTls12Required()) {
                v = SslTlsVersion.TLSv1_2;
            }
            // These final copies exist because the lambda below can capture only effectively final
            // locals, while v and tlsSocketFactoryBuilder are both reassigned.
            final SslTlsVersion finalVersion = v;
            final TlsSocketFactoryBuilder clientBuilder = tlsSocketFactoryBuilder;
            // applyToChars lends the stored password characters to the lambda. The builder it
            // returns is cast back and becomes the builder used from here on.
            tlsSocketFactoryBuilder = (TlsSocketFactoryBuilder) mci.getSslSettings().applyToChars((password) ->
                    clientBuilder.setProtocol(finalVersion.getProtocol())
                            .addKeyWithPassword(mci.getClientCertPath(), (char[]) password)
            );
        } else if (mci.getAuthenticationMode().equals(AuthMethod.X509)) {
            throw new Exception("An SSL client certificate is required for X.509 authentication");
        }

        // try to get certificate material
        CertificatePreference certificatePreference = mci.getCertPreference();
        // FROM_FILE requires a readable Root CA file, and FROM_OS trusts the operating system
        // store. Every other preference, including ACCEPT_ANY, leaves the builder's trust as
        // already configured.
        switch (certificatePreference) {
            case FROM_FILE:
                if (Strings.isNullOrEmpty(mci.getRootCaCertPath())) {
                    throw new Exception("Set to read Root CA certificate from file but no file provided");
                } else {

                    File fls = Paths.get(mci.getRootCaCertPath()).toFile();
                    if (!fls.exists()) {
                        throw new Exception("SSL Root CA Certificate does not exist: " + mci.getRootCaCertPath());
                    } else if (!fls.canRead()) {
                        throw new Exception("SSL Root CA Certificate is not readable: " + mci.getRootCaCertPath());
                    }
                    tlsSocketFactoryBuilder.trustFromFiles(mci.getRootCaCertPath());
                }
                break;
            case FROM_OS:
                tlsSocketFactoryBuilder.trustOsCertificates();
                // Each certificate the builder reports is stored on the connection info as PEM
                // bytes. Encoding errors are logged but do not fail the connection.
                tlsSocketFactoryBuilder.setCertificateCallback((Consumer<Certificate>) certificate -> {
                    try {
                        mci.addTrustedCertificate(toPem(certificate));
                    } catch(IOException e) {
                        Logger.error(e, "Failed to create certificate byte stream");
                    } catch(CertificateEncodingException e) {
                        Logger.error(e, "Failed to export certificate");
                    }
                });
                break;
            default:
                // the builder's default certificate store (or none for ACCEPT_ANY, set above)
                break;
        }
        return tlsSocketFactoryBuilder;
    }

    /**
     * Sends isMaster as the first command on the new client, which makes the driver open a
     * connection and, when a credential is set, authenticate. The command runs against the auth
     * source for SCRAM, Kerberos, LDAP and X.509, and against the test database for any other
     * mode. The result is only logged; failures propagate as exceptions.
     */
    private void verifyAuthentication(MongoConnectionInfo mci, MongoClient mc) {
        Document isMasterCmd = new Document();
        isMasterCmd.put("isMaster", 1);
        MongoDatabase md;
        switch (mci.getAuthenticationMode()) {
            case SHA1:
            case SHA256:
            case KERBEROS:
            case LDAP:
            case X509:
                md = mc.getDatabase(mci.getAuthSource());
                break;
            default:
                md = mc.getDatabase("test");
        }
        Document result = md.runCommand(isMasterCmd);
        Logger.debug("authentication verification result " + result.toJson());
    }


    /**
     * Reads the version string from buildinfo, run on the auth source when the connection
     * authenticates and on test otherwise. Returns null when the command is not ok, when there is
     * no version field, or after any non-interrupt exception, which is logged. Interruption is
     * rethrown so a cancelled connect stops.
     */
    private String fetchServerVersion(MongoConnectionInfo mci, MongoClient mc) {
        try {
            MongoDatabase db;
            if (mci.hasAuthentication()) {
                db = mc.getDatabase(mci.getAuthSource());
            } else {
                db = mc.getDatabase("test");
            }

            Document buildInfoCmd = new Document("buildinfo", 1);
            Document out = db.runCommand(buildInfoCmd);
            if (!CommandResults.isOk(out)) {
                return null;
            }

            if (out.containsKey("version")) {
                String v = out.getString("version");
                Logger.debug("Connected to MongoDB server " + v);
                return v;
            }
        } catch(MongoInterruptedException pe) {
            throw pe;
        } catch (Exception ex) {
            Logger.error(ex, "Failed to discover the version of the DB (buildinfo didn't work).");
        }
        return null;
    }

    /**
     * Reads the featureCompatibilityVersion document from admin.system.version. If the document or
     * its version field is missing, it throws a RuntimeException that quotes the query and the
     * result; establishConnection catches it and stamps the failure.
     */
    private String fetchFeatureCompatibilityVersion(MongoClient mc) {
        // admin.system.version
        // { "_id" : "featureCompatibilityVersion", "version" : "3.4" }
        MongoDatabase admin = mc.getDatabase("admin");
        MongoCollection<Document> systemVersion = admin.getCollection("system.version");
        Document query = new Document("_id", "featureCompatibilityVersion");
        Document fcv = systemVersion.find(query).first();
        if (fcv != null && fcv.containsKey("version")) {
            String v = fcv.getString("version");
            Logger.debug("MongoDB server compatibility version is " + v);
            return v;
        } else {
            throw new RuntimeException(String.format("unable to extract feature compatibility version.\n\nCommand '%s' returned\n\n%s", "db.system.version.findOne(" + query + ")", fcv == null ? null : fcv.toJson()));
        }
    }

    /**
     * Builds the driver credential for the connection's auth mode. SCRAM and LDAP read the
     * password through applyToChars, Kerberos builds a GSSAPI credential from settings, and X.509
     * needs only the user name. Modes not listed leave it null, so the client is created without
     * authentication.
     */
    private MongoCredential createCredential(MongoConnectionInfo mci) throws Exception {
        /*
         * SCRAM-SHA-1 / SCRAM-SHA-256 = username + source + password
         * LDAP = username + password + source (always $external)
         * Kerberos = username + GSSAPI mechanism properties
         * X509 = username
         */
        MongoCredential credential = null;
        switch (mci.getAuthenticationMode()) {
            case SHA1:
                // The password characters are only lent to the lambda; the credential is created
                // inside it and returned through applyToChars.
                credential = (MongoCredential) mci.getCredentials()
                        .applyToChars((v) ->
                                MongoCredential.createScramSha1Credential(mci.getUserName(), mci.getAuthSource(), (char[]) v));
                break;
            case SHA256:
                credential = (MongoCredential) mci.getCredentials()
                        .applyToChars((v) ->
                                MongoCredential.createScramSha256Credential(mci.getUserName(), mci.getAuthSource(), (char[]) v));
                break;
            case LDAP:
                credential = (MongoCredential) mci.getCredentials()
                        .applyToChars((v) ->
                                MongoCredential.createPlainCredential(mci.getUserName(), "$external", (char[]) v));
                break;
            case KERBEROS:
                // Expects configureKerberos to have already registered KerberosCallbackHandler as
                // the JVM default callback handler. If another handler is set, the connect fails
                // with a message that points to the support contact and the code K8.
                if (!KerberosCallbackHandler.class.getCanonicalName().equals(java.security.Security.getProperty("auth.login.defaultCallbackHandler"))) {
                    Logger.error("auth.login.defaultCallbackHandler is configured to {0} but it should not.", Strings.nullToEmpty(java.security.Security.getProperty("auth.login.defaultCallbackHandler")));
                    throw new Exception("Authentication failed. Please notify " + Feature2.supportEmail + " and provide the code K8.");
                }
                // An empty service name falls back to the default from MongoConnectionInfo.
                String serviceName = mci.getKerberosServiceName();
                if (Strings.isNullOrEmpty(serviceName)) {
                    serviceName = MongoConnectionInfo.getDefaultKerberosServiceName();
                }

                // the password reaches the GSSAPI login through KerberosCallbackHandler
                credential = MongoCredential.createGSSAPICredential(mci.getUserName())
                        .withMechanismProperty("SERVICE_NAME", serviceName)
                        .withMechanismProperty("SERVICE_REALM", mci.getKerberosRealm())
                        .withMechanismProperty("REALM", mci.getKerberosRealm())
                        .withMechanismProperty("KDC", mci.getKerberosKdc())
                        .withMechanismProperty("CANONICALIZE_HOST_NAME", mci.isKerberosHostnameCanonicalization());

                break;
            case X509:
                credential = MongoCredential.createMongoX509Credential(mci.getUserName());
                break;
        }
        return credential;
    }


    /*
     * Sets up the JAAS callback handler and the Kerberos system properties
     * needed for GSSAPI authentication.
     */
    private boolean configureKerberos(MongoConnectionInfo mci, ConnectionLogger pla) {
        // Returns false without changing anything unless the mode is Kerberos. Otherwise it
        // registers the callback handler, stores the user name and password on it, sets the krb5
        // KDC, realm and debug properties, and makes sure a JAAS login config exists, then returns
        // true. All of this is process-wide, so connections made at the same time share the last
        // values written.
        if (!mci.getAuthenticationMode().equals(AuthMethod.KERBEROS)) {
            return false;
        }
        pla.stampedInfo("Setting up Kerberos");

        // Rewrites the security property only when another handler is registered; createCredential
        // depends on this value.
        if (!KerberosCallbackHandler.class.getCanonicalName().equals(java.security.Security.getProperty("auth.login.defaultCallbackHandler"))) {
            Logger.debug("On thread {0} and registered {1} as the defaultCallbackHandler.", Thread.currentThread().getName(), KerberosCallbackHandler.class.getCanonicalName());
            Security.setProperty("auth.login.defaultCallbackHandler", KerberosCallbackHandler.class.getCanonicalName());
        }

        Logger.debug("On a thread {0} and configuring the defaultCallbackHandler", Thread.currentThread().getName(), KerberosCallbackHandler.class.getCanonicalName());
        KerberosCallbackHandler.setUsername(mci.getUserName());
        // The password is copied into the callback handler's static state, where the GSSAPI login
        // reads it.
        mci.getCredentials().consumeChars(chars -> KerberosCallbackHandler.setPassword((char[]) chars));

        // KDC and realm are trimmed and set only when present; empty values leave any earlier
        // system property unchanged.
        if (!Strings.isNullOrEmpty(mci.getKerberosKdc())) {
            System.setProperty("java.security.krb5.kdc", mci.getKerberosKdc().trim());
        }

        if (!Strings.isNullOrEmpty(mci.getKerberosRealm())) {
            System.setProperty("java.security.krb5.realm", mci.getKerberosRealm().trim());
        }

        // Boolean.getBoolean is true only when the DEBUG.ENT system property equals true, ignoring
        // case; any other value turns krb5 debugging off.
        if (Boolean.getBoolean("DEBUG.ENT")) {
            System.setProperty("sun.security.krb5.debug", "true");
        } else {
            System.setProperty("sun.security.krb5.debug", "false");
        }

        // Setting this to false lets JGSS obtain Kerberos credentials itself through the JAAS
        // login, instead of requiring them on the current Subject.
        System.setProperty("javax.security.auth.useSubjectCredsOnly", "false");

        // Writes the bundled Krb5LoginModule configuration to a temporary file and points the JVM
        // at it, but only when no login config is already set. Failures are logged and the connect
        // goes on.
        if (Strings.isNullOrEmpty(System.getProperty("java.security.auth.login.config"))) {
            try {

                Path f = Files.createTempFile(null, null);
                try (PrintStream ps = new PrintStream(new FileOutputStream(f.toFile()))) {

                    ps.print(Resources.toString(Resources.getResource("t3/utils/connman/gssapi/Krb5LoginModule.conf"), Charsets.UTF_8));
                    System.setProperty("java.security.auth.login.config", f.toAbsolutePath().toString());
                    Logger.debug("Configured java.security.auth.login.config to {0}", System.getProperty("java.security.auth.login.config"));
                }
            } catch (Exception e) {
                Logger.error(e, "Failed to configure the java.security.auth.login.config");
            }

        }

        return true;
    }


    /**
     * Opens a connection described by the given connection info.
     *
     * @return open database connection
     * @throws ConnectionException
     */
    public MongoConnection connect(MongoConnectionInfo mci, ConnectionLogger pla, final DBServerDescription sd) throws ConnectionException {
        // Adds telemetry on top of establishConnection. The server version is logged on success,
        // and a ConnectionException whose message contains "Unsupported MongoDB version" is logged
        // as a pre-3.0 version before it is rethrown. Any other exception, such as one from the
        // telemetry call, is wrapped in a ConnectionException with the client passed as null.
        try {
            MongoConnection conn = establishConnection(mci, pla, sd);
            t3.utils.telemetry.ConnectionLogger.INSTANCE.logConnectedVersion(conn.getServerVersion());

            return conn;
        } catch (ConnectionException ce) {

            if (ce.getMessage().contains("Unsupported MongoDB version")) {
                t3.utils.telemetry.ConnectionLogger.INSTANCE.logConnectedVersion("< 3.0.0");
            }
            throw ce;

        } catch (Exception e) {  // everything else
            throw new ConnectionException(MongoConnectionInfo.getErrorMessage(e, mci, null), e);
        }
    }


    /**
     * Simple connect, no progress handler
     *
     * @throws ConnectionException
     */
    public MongoConnection connectSimple(MongoConnectionInfo mci) throws ConnectionException {
        // With a null logger and a null member, establishConnection makes its own
        // ConnectionTaskResult and uses every configured host.
        return connect(mci, null, null);
    }


    /**
     * Connect with a progress handler
     *
     * @throws ConnectionException
     */
    public MongoConnection connectWithProgress(MongoConnectionInfo mci, ConnectionLogger pla) throws ConnectionException {
        // Passes a null member, so all configured hosts are used.
        return connect(mci, pla, null);
    }


    /**
     * Closes the supplied connection
     */
    public void closeConnection(MongoConnection mdb) {
        // A null connection is ignored. Otherwise the driver client is closed before the
        // connection object, and any exception is logged rather than thrown.
        if (mdb == null) {
            return;
        }

        try {

            mdb.getMongoClient().close();

            mdb.close();
        } catch (Exception t) {
            Logger.warn(t, "Unexpected exception whilst attempting to close connection.");
        }
    }


    /**
     * Populates the connection with a list of database names
     *
     * @param includeCollections also preload the collections of each database in the background
     * @return true if names were refreshed successfully, false otherwise
     */
    public boolean refreshDatabaseNames(final MongoConnection mdb, boolean includeCollections) throws ConnectionException {
        // Builds the database name list and stores it on the connection, returning false only when
        // the connection or its client is null. It starts from the server's list, then adds the
        // auth source, the databases named in the user's roles, the configured extra databases,
        // and $external for LDAP, Kerberos and X.509. Each addition is skipped when it is empty or
        // already listed, so order is kept and there are no duplicates. For example, a SCRAM user
        // with auth source app and a role on reports, on a server listing admin and local, gets
        // admin, local, app, reports. Any other failure is wrapped in a ConnectionException.
        if (mdb == null) {
            return false;
        }

        if (mdb.getMongoClient() == null) {
            return false;
        }

        final MongoClient mongo = mdb.getMongoClient();

        try {
            List<String> dbs = null;
            try {
                dbs = Lists.newArrayList(mongo.listDatabaseNames());
            } catch (MongoNotPrimaryException ex) {
                try {
                    Document listed = mongo.getDatabase("admin").withReadPreference(ReadPreference.primaryPreferred())
                            .runCommand(new Document("listDatabases", 1).append("nameOnly", true));
                    dbs = new ArrayList<>();
                    for (Document d : (List<Document>) listed.get("databases")) {
                        dbs.add(d.getString("name"));
                    }
                    mdb.setPrimaryPreferred();
                } catch (MongoException ignored) {
                    dbs = new ArrayList<>();
                    Logger.error(ignored);
                }
            } catch (MongoServerException ex) {
                dbs = new ArrayList<>();
                Logger.error(ex);
            }


            // The auth source is added only when both authentication and the include option are
            // on.
            if (mdb.getConnectionInfo().hasAuthentication() &&
                    mdb.getConnectionInfo().isIncludeAuthDatabase()
                    ) {
                final String auth = mdb.getConnectionInfo().getAuthSource();
                if (!Strings.isNullOrEmpty(auth) && !dbs.contains(auth)) {
                    dbs.add(auth);
                }
            }

            // add databases referenced by the user's roles
            ConnectionUser cu = mdb.getCredential();
            if (cu != null && mdb.getConnectionInfo().isIncludeRoleDatabases()) {
                for (Role lr : cu.getRoles()) {
                    String ri = lr.getDatabaseName();
                    if (!Strings.isNullOrEmpty(ri) && !dbs.contains(ri)) {
                        dbs.add(ri);
                    }
                }
            }


            for (String db : mdb.getConnectionInfo().getAdditionalDatabases()) {
                if (!Strings.isNullOrEmpty(db) && !dbs.contains(db)) {
                    dbs.add(db);
                }
            }

            // add external for kerberos & LDAP & X509
            switch (mdb.getConnectionInfo().getAuthenticationMode()) {
                case LDAP:
                case KERBEROS:
                case X509:
                    if (!dbs.contains("$external")) {
                        dbs.add("$external");
                    }
                    break;
            }

            mdb.setDatabaseNames(dbs);
            // The preload runs on its own named thread, calling loadDatabase for each stored name;
            // this method returns without waiting for it.
            if (includeCollections) {
                // preload
                Runnable preloader = () -> {
                    for (String db : (List<String>) mdb.getDatabaseNames()) {
                        mdb.loadDatabase(db, null);
                    }
                };

                new NamedThread(preloader, "MongoDBConnector::preloadCollections").start();
            }
            return true;
        } catch (Throwable th) {
            throw new ConnectionException("Failed to refresh database/collection names\n\n" + MongoConnectionInfo.getErrorMessage(th, mdb.getConnectionInfo(), mdb.getMongoClient()), th);
        }
    }


    /**
     * synchronous! Holds calling thread while retrieving collection infos for the specified database
     *
     * @return list of collection infos
     */
    public List listCollections(final MongoConnection mdb, String db) {
        // Runs on the calling thread and returns one CollectionInfo per listCollections entry, in
        // server order. $external gets an empty list without querying the server.
        List<CollectionInfo> cis = new ArrayList<>();
        // skip the $external database
        if ("$external".equals(db)) {
            return cis;
        }

        final MongoDatabase mongo_db = mdb.getDatabase(db);
        List<BsonDocument> collInfos = listCollectionDocuments(mongo_db);

        for (BsonDocument doc : collInfos) {
            CollectionInfo ci = parseCollectionInfo(doc);
            cis.add(ci);
        }
        return cis;
    }

    /**
     * Does the same work as listCollections on AsyncRunner. The callback receives the list, which
     * is empty for $external. Failures reach errorHandler wrapped in an exception that names the
     * database, and both callbacks may be null.
     */
    public void listCollectionsAsync(final MongoConnection mdb, final String db, final Function<List<CollectionInfo>, Void> callback, final Consumer<Throwable> errorHandler) {
        Runnable r = () -> {
            List<CollectionInfo> cis = new ArrayList();
            // skip the $external database
            if (!"$external".equals(db)) {
                MongoDatabase mongo_db = mdb.getDatabase(db);
                List<BsonDocument> collInfos = listCollectionDocuments(mongo_db);

                for (BsonDocument doc : collInfos) {
                    CollectionInfo ci = parseCollectionInfo(doc);
                    cis.add(ci);
                }
            } else {
                if (null != callback) {
                    callback.apply(cis);
                }
                return;
            }

            if (null != callback) {
                callback.apply(cis);
            }
        };
        AsyncRunner.run(r, ex -> {
            if (null != errorHandler) {
                errorHandler.accept(new Exception("Failed to read collection names for database " + db, ex));
            }
        });
    }

    /**
     * Reads index names for one collection on AsyncRunner. Index documents without a name field
     * are skipped, and failures reach errorHandler wrapped with the db.collection name.
     */
    public void listIndexNamesAsync(final MongoConnection mdb, String db, String coll, Function<List<String>, Void> callback, Consumer<Throwable> errorHandler) {

        Runnable r = () -> {
            List<String> indexes = new ArrayList<>();

            MongoDatabase database = mdb.getDatabase(db);
            MongoCollection<Document> collection = database.getCollection(coll);

            ListIndexesIterable<Document> indexDocuments = collection.listIndexes();

            for (Document indexDocument : indexDocuments) {
                if (indexDocument.containsKey("name")) {
                    indexes.add(indexDocument.getString("name"));
                }
            }

            if (null != callback) {
                callback.apply(indexes);
            }
        };

        AsyncRunner.run(r, ex -> {
            if (null != errorHandler) {
                errorHandler.accept(new Exception("Failed to read index names for " + db + "." + coll, ex));
            }
        });
    }

    /**
     * Runs dbStats on AsyncRunner and passes the stats document to stat after scaleSizes has added
     * byte formatters; failures go to errorCallback when it is set.
     */
    public void fetchDatabaseStats(final MongoConnection cxn, final String database, final Consumer<RootDocument> stat, final Consumer<Throwable> errorCallback) {

        Runnable r = () -> {
            final MongoDatabase mongoDatabase = cxn.getDatabase(database);
            final Document cmd = new Document("dbStats", 1);
            // Scale 1 keeps every size in bytes, which is what the formatters added in scaleSizes
            // assume.
            cmd.append("scale", 1); // bytes

            Document ds = mongoDatabase.runCommand(cmd);

            RootDocument dbstats = null;

            if (CommandResults.isOk(ds)) {
                dbstats = BsonConverter.toRootField(ds);
            }

            if (null != stat) {
                stat.accept(scaleSizes(dbstats));
            }
        };

        AsyncRunner.run(r, ex -> {
            if (null != errorCallback) {
                errorCallback.accept(ex);
            }
        });


    }


    /**
     * Runs collStats on AsyncRunner and passes the converted document to collStats. A result that
     * is not ok makes runCollStats throw inside the task instead of delivering a document.
     */
    public void fetchCollectionStats(MongoConnection mdb, String db, String c,
                  Consumer<RootDocument> collStats, Consumer<Throwable> errorCallback) {

        Runnable r = () -> {
            final MongoDatabase database = mdb.getDatabase(db);
            Document ds = runCollStats(database, c);

            RootDocument dbstats = BsonConverter.toRootField(ds);

            if (null != collStats) {
                collStats.accept(dbstats);
            }
        };

        AsyncRunner.run(r, ex -> {
            if (null != errorCallback) {
                errorCallback.accept(ex);
            }
        });

    }


    /**
     * runs collStats and throws an exception if the result was not as expected.
     * Unlike other code in this class, exception thrown from this method are not marked as an inability to establish a connection
     *
     * @return result of collstats command
     */
    private Document runCollStats(final MongoDatabase mdb, String coll) {
        // A scale of 1.0 asks for sizes in bytes.
        final Document cmd = new Document("collStats", coll).append("scale", 1.0D);
        final Document ds = mdb.runCommand(cmd);

        // The whole response is used as the exception message, so the server's error text is kept.
        if (!CommandResults.isOk(ds)) {
            throw new IllegalStateException(ds.toJson());
        }
        return ds;
    }


    /**
     * Builds one result document per collection of the database on AsyncRunner, skipping views,
     * and hands the QueryTask to dc once all have been filled. Each document is captioned with a
     * running number that counts only non-view collections: collections a and b with a view
     * between them become (1) {a} and (2) {b}. Documents are added to the task before their
     * collStats runs, and only stats present in the response become fields.
     */
    public void fetchAllCollectionStats(MongoConnection cxn, String schemaName, Function<QueryTask, Void> dc, Consumer<Throwable> ce1) {

        Runnable r = () -> {
            final DocumentFactory dcf = new DocumentFactory();

            final MongoDatabase mdb = cxn.getDatabase(schemaName);

            int n = 1;
            CollectionView dv = CollectionView.of(cxn, schemaName, "All Collections");
            QueryTask qt = new QueryTask(dv);

            for (BsonDocument repr : listCollectionDocuments(mdb)) {
                CollectionInfo ci = parseCollectionInfo(repr);

                if (ci.type.equals(CollectionType.VIEW)) {
                    continue;
                }

                String caption = "(" + Integer.toString(n) + ") {" + ci.name + "}";
                RootDocument dt = new RootDocument(caption, "Collection");
                dt.addField(new DocumentField("Collection", FieldType.STRING, ci.name));
                qt.addListener(dt);
                n++;

                // runCollStats throws when the result is not ok, so an exception here ends the
                // whole loop and goes to ce1 instead of dc.
                Document ds = runCollStats(mdb, ci.name);

                if (!CommandResults.isOk(ds)) {
                    continue;
                }

                if (ds.containsKey("count")) {
                    Object num = ds.get("count");
                    DocumentField df = new DocumentField("Count", dcf.fieldTypeOf(num), num);
                    dt.addField(df);
                }

                if (ds.containsKey("size")) {
                    Object num = ds.get("size"); // bytes
                    DocumentField field = new DocumentField("Size", dcf.fieldTypeOf(num), num);
                    // The formatter captures this value and shows it as a byte size while the
                    // field keeps the raw number.
                    field.putAdapter(ValueFormatter.class, (ValueFormatter) () -> TextUtils.formatBytes((Number) num));
                    dt.addField(field);

                }

                if (ds.containsKey("storageSize")) {
                    Object num = ds.get("storageSize"); // bytes
                    DocumentField df = new DocumentField("Storage Size", dcf.fieldTypeOf(num), num);
                    df.putAdapter(ValueFormatter.class,
                            (ValueFormatter) () -> TextUtils.formatBytes((Number) num));

                    dt.addField(df);
                }

                // The average is computed here rather than read from the server. For example, size
                // 1000 and count 3 give 333.33, truncated to 333. A count of 0 adds no field
                // instead of dividing by zero.
                if (ds.containsKey("size") && ds.containsKey("count")) {
                    // calc avg object size
                    Double size = ((Number) ds.get("size")).doubleValue();
                    Double count = ((Number) ds.get("count")).doubleValue();
                    Double avgObjSize = null;

                    if (count > 0) {
                        avgObjSize = size / count;
                    }

                    if (avgObjSize != null) {
                        Integer num = avgObjSize.intValue();
                        DocumentField field = new DocumentField("Avg Object Size", dcf.fieldTypeOf(num), num);
                        field.putAdapter(ValueFormatter.class,
                                (ValueFormatter) () -> TextUtils.formatBytes(num));
                        dt.addField(field);
                    }
                }

                if (ds.containsKey("nindexes")) {
                    Object num = ds.get("nindexes");
                    dt.addField(new DocumentField("Indexes", dcf.fieldTypeOf(num), num));
                }

                if (ds.containsKey("totalIndexSize")) {
                    Object num = ds.get("totalIndexSize");
                    DocumentField df = new DocumentField("Index Size", dcf.fieldTypeOf(num), num);
                    df.putAdapter(ValueFormatter.class,
                            (ValueFormatter) () -> TextUtils.formatBytes((Number) num));
                    dt.addField(df);

                }

                // Padding and flag fields are copied unformatted when the server reports them.
                if (ds.containsKey("paddingFactor")) {
                    Object num = ds.get("paddingFactor");
                    DocumentField df = new DocumentField("Padding", dcf.fieldTypeOf(num), num);
                    dt.addField(df);

                }
                if (ds.containsKey("systemFlags")) {
                    Object num = ds.get("systemFlags");
                    DocumentField df = new DocumentField("System Flags", dcf.fieldTypeOf(num), num);
                    dt.addField(df);

                }

                if (ds.containsKey("userFlags")) {
                    Object num = ds.get("userFlags");
                    DocumentField df = new DocumentField("User Flags", dcf.fieldTypeOf(num), num);
                    dt.addField(df);
                }
            }

            if (null != dc) {
                dc.apply(qt);
            }
        };

        AsyncRunner.run(r, ce1);
    }


    /**
     * Queues a killOp for the opid in the given operation document and returns true; the outcome
     * reaches callback through AsyncRunner. It returns false without running anything when opid is
     * missing or is not an Integer, because the cast or null access throws. The namespace for the
     * fallback is the schema argument, or, when that is null, the part of the ns field's string
     * form before the first dot.
     */
    public boolean killOperation(MongoConnection mongodb, String schema, RootDocument doc, Consumer callback) {
        int opid;

        try {
            opid = (Integer) doc.getField("opid").getValue();
        } catch (Exception e) {
            return false;
        }

        String ns = null;
        DocumentField dn = doc.getField("ns");
        if (schema == null && dn != null) {
            ns = dn.toString().split("\\.")[0]; // db
        } else {
            ns = schema;
        }

        final String ns2 = ns;

        AsyncRunner.run(() -> {
            MongoDatabase db = mongodb.getDatabase("admin");

            // The killOp command is always run against admin; the namespace is used only in the
            // fallback below.
            Document cmd = new Document("killOp", 1).append("op", opid);
            Document response = db.runCommand(cmd);
            Logger.debug("{0}.killOp({1}) result={2}", ns2, opid, response.toJson());
            if (CommandResults.isOk(response)) {
                return;
            }

            // true when the server reports that the killOp command does not exist
            boolean isFoundKillOp = false;

            // The command is treated as missing when the response has a bad cmd key, or when its
            // errmsg or err text contains no such command.
            if (response.containsKey("bad cmd")
                    || response.containsKey("errmsg") && response.get("errmsg").toString().contains("no such command")
                    || response.containsKey("err") && response.get("err").toString().contains("no such command")) {
                isFoundKillOp = true;
            }

            if (!isFoundKillOp) {
                try {
                    // getInteger returns null when there is no code field, and unboxing it into an
                    // int throws the NullPointerException caught below; codes 59 and 13390 also
                    // count as missing.
                    int errorCode = response.getInteger("code");
                    if (errorCode == 59
                            || errorCode == 13390
                            ) {
                        isFoundKillOp = true;
                    }
                } catch (NullPointerException | IllegalArgumentException e) {
                    // no usable error code; assume the command was not found
                    isFoundKillOp = true;
                }
            }

            // Any other failure response is thrown as-is and reported through the AsyncRunner
            // callback.
            if (!isFoundKillOp) {
                throw new RuntimeException("db.killOp() command failed: " + response.toJson());
            }

            Logger.debug("killOp command was NOT found, trying $cmd.sys.killOp\n{0}", response.toJson());
            // Falls back to querying the $cmd.sys.killop pseudo-collection with the opid, in the
            // namespace database or in admin when there is none. If this also fails, both error
            // texts go into one exception.
            try {
                if (ns2 != null) {
                    db = mongodb.getDatabase(ns2);
                }
                MongoCollection<Document> killOpCollection = db.getCollection("$cmd.sys.killop");
                killOpCollection.find(new Document("op", opid)).first();
            } catch (Exception e) {
                String errorMessage = String.format("Tried two ways to kill opid %d. Both failed:\n\n1. %s\n\nAND\n\n2. %s", opid, response.toJson(), e.getMessage());
                throw new RuntimeException(errorMessage);
            }

        }, callback);

        return true;
    }

    /**
     * Runs buildinfo on admin via AsyncRunner and wraps the result in a QueryTask as a single
     * captioned document. When the command is not ok, the task is still delivered, but empty.
     */
    public void fetchBuildInfo(final MongoConnection conn, final Consumer<QueryTask> queryTask, final Consumer<Throwable> error) {
        Runnable r = () -> {
            MongoDatabase db = conn.getDatabase("admin");
            Document ds = db.runCommand(new Document("buildinfo", 1));

            CollectionView dv = CollectionView.of(conn, "admin", "");
            QueryTask qt = new QueryTask(dv);

            if (CommandResults.isOk(ds)) {
                RootDocument dt = BsonConverter.toRootField(ds);
                qt.addListener(dt);
                dt.setCaption("(1) {server build info}");
            }

            if (null != queryTask) {
                queryTask.accept(qt);
            }
        };

        AsyncRunner.run(r, ex -> {
            if (null != error) {
                error.accept(ex);
            }
        });
    }

    /**
     * Works like fetchBuildInfo but with serverStatus: one captioned document on success, an empty
     * task otherwise.
     */
    public void fetchServerStatus(final MongoConnection conn, final Consumer<QueryTask> queryTask, final Consumer<Throwable> error) {
        Runnable r = () -> {
            MongoDatabase db = conn.getDatabase("admin");
            Document ds = db.runCommand(new Document("serverStatus", 1));

            CollectionView dv = CollectionView.of(conn, "admin", "");
            QueryTask qt = new QueryTask(dv);

            if (CommandResults.isOk(ds)) {
                RootDocument dt = BsonConverter.toRootField(ds);
                qt.addListener(dt);
                dt.setCaption("(1) {server status}");
            }

            if (null != queryTask) {
                queryTask.accept(qt);
            }
        };

        AsyncRunner.run(r, ex -> {
            if (null != error) {
                error.accept(ex);
            }
        });
    }

    // attaches byte-size formatters to the size fields of a stats document
    private RootDocument scaleSizes(RootDocument doc) {

        // Fields are looked up by dotted path, and the formatter reads the field's value each time
        // it formats rather than copying it now.
        String[] paths = new String[]{"avgObjSize", "dataSize", "storageSize", "indexSize", "fileSize", "extentFreeList.totalSize"};

        for (String path : paths) {
            DocumentField df = doc.findField(path);
            if (df != null) {
                df.putAdapter(ValueFormatter.class,
                        (ValueFormatter) () -> TextUtils.formatBytes((Number) df.getValue()));
            }
        }

        // nsSizeMB is in megabytes, not bytes.
        paths = new String[]{"nsSizeMB"};
        for (String path : paths) {
            DocumentField df = doc.findField(path);
            if (df != null) {
                df.putAdapter(
                        ValueFormatter.class,
                        (ValueFormatter) () -> TextUtils.formatBytes(((Number) df.getValue()).longValue() * 1000000L));
            }
        }
        return doc;
    }


    /**
     * Reads name, type and options from one listCollections entry. Only the types collection and
     * view are mapped, so any other type leaves the default. Options are kept only when non-empty.
     */
    private CollectionInfo parseCollectionInfo(BsonDocument doc) {
        CollectionInfo ci = new CollectionInfo();

        if (doc.containsKey("name")) {
            ci.name = doc.getString("name").getValue();
        }

        if (doc.containsKey("type")) {
            String t = doc.getString("type").getValue();
            if (t.equals("collection")) {
                ci.type = CollectionType.COLLECTION;
            } else if (t.equals("view")) {
                ci.type = CollectionType.VIEW;
            }
        }

        if (doc.containsKey("options")) {
            if (doc.getDocument("options").isEmpty() == false) {
                ci.options = doc.getDocument("options");
            }
        }

        return ci;
    }


    // runs listCollections and follows the cursor with getMore until it is exhausted
    private static List<BsonDocument> listCollectionDocuments(final MongoDatabase mdb) {
        // An empty cursor document asks for a cursor with the server's default batch size; the
        // whole result is gathered into a list across batches.
        BsonDocument listCollectionsCmd = new BsonDocument("listCollections", new BsonInt32(1))
                .append("cursor", new BsonDocument());

        List<BsonDocument> list = new LinkedList<>();
        BsonInt64 id = null;
        BsonString ns = null;
        BsonDocument response = mdb.runCommand(listCollectionsCmd, BsonDocument.class);

        // Loops while the response is ok. A response that is not ok ends the loop and returns what
        // has been collected so far.
        while (response.getNumber("ok").intValue() > 0) {
            BsonDocument cursor = response.getDocument("cursor");

            id = cursor.getInt64("id");
            ns = cursor.getString("ns");
            BsonArray firstBatch;

            // The first reply carries firstBatch and each getMore reply carries nextBatch; a
            // cursor with neither returns the list as it stands.
            if (cursor.containsKey("firstBatch")) {
                // first call.
                firstBatch = cursor.getArray("firstBatch");
            } else if (cursor.containsKey("nextBatch")) {
                // all subsequent calls
                firstBatch = cursor.getArray("nextBatch");
            } else {
                return list;
            }

            for (BsonValue bv : firstBatch.getValues()) {
                list.add(bv.asDocument());
            }

            // A cursor id of 0 means the server has no more results, so no getMore is sent.
            if (id == null || id.getValue() == 0L) {
                break;
            }

            // getMore needs the collection part of the cursor namespace. For database shop and ns
            // shop.$cmd.listCollections, the five-character prefix shop. is removed, leaving
            // $cmd.listCollections.
            String prefix = mdb.getName() + ".";
            String collectionName = ns.getValue().substring(prefix.length());

            BsonDocument getMoreCmd = new BsonDocument("getMore", id)
                    .append("collection", new BsonString(collectionName));
            response = mdb.runCommand(getMoreCmd, BsonDocument.class);
        }
        return list;
    }


}
