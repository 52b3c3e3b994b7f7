/*
 * Imports Robo 3T connections through two JsonConnectionImporter hooks. candidatePaths collects
 * one robo3t.json path for each version directory under the user's home. extractConnections turns
 * one JSON connection map into a single MongoConnectionInfo with server, credentials, SSH tunnel
 * and TLS settings. The class is a singleton reached through getInstance.
 */
package app.utils.connman;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.pmw.tinylog.Logger;

import t3.utils.ssh.LocalizedEnum;

/**
 * Reads the connections of Robo 3T from its robo3t.json files (one directory per version, newest
 * first).
 */
public class Robo3TConnectionSource extends JsonConnectionImporter {

  /**
   * The private constructor makes this the only instance.
   */
  private static final Robo3TConnectionSource INSTANCE = new Robo3TConnectionSource();

  public static Robo3TConnectionSource getInstance() {
    return INSTANCE;
  }

  private Robo3TConnectionSource() {
  }

  @Override
  public String getSourceName() {
    return "Robo 3T";
  }

  @Override
  protected Iterable candidatePaths() {
    final List<Path> files = new ArrayList<>();
    final Path root = Paths.get(System.getProperty("user.home"), ".3T", "robo-3t");
    // Without a Robo 3T directory the result is an empty list, not an error.
    if (!Files.isDirectory(root)) {
      return files;
    }
    // Only subdirectories are taken, and the robo3t.json file in each is not checked for existence
    // here.
    try (DirectoryStream<Path> versions = Files.newDirectoryStream(root, Files::isDirectory)) {
      for (final Path version : versions) {
        files.add(version.resolve("robo3t.json"));
      }
    } catch (IOException e) {
      // A listing failure is only logged, and any paths gathered before it are still returned.
      Logger.debug(e, "Cannot list {0}", root);
    }
    // version directories such as 1.4.4 sort newest last; the newest file is read first
    files.sort(Collections.reverseOrder());
    return files;
  }

  @Override
  protected List extractConnections(final Map connection) {
    final MongoConnectionInfo info = MongoConnectionInfo.createDefault();
    // Name and host are trimmed of surrounding whitespace before use.
    info.setName(getString(connection, "connectionName").trim());

    final String host = getString(connection, "serverHost").trim();
    final Integer port = getInteger(connection, "serverPort");
    if (!host.isEmpty()) {
      // The port defaults to 27017, so host "db1" with no serverPort becomes db1:27017.
      info.addServer(host, port == null ? 27017 : port);
      // Only a non-empty host makes the connection standalone, using the first entry of the server
      // list.
      info.setConnectionType(ConnectionType.STANDALONE);
      info.setStandaloneServer(info.getServers().get(0));
    }

    // Only the first entry of the credentials array is read.
    if (getBoolean(connection, "credentials", 0, "enabled")) {
      info.setUserName(getString(connection, "credentials", 0, "userName"));
      final String database = getString(connection, "credentials", 0, "databaseName");
      if (!database.isEmpty()) {
        info.setUserDatabase(database);
      }
      // Only the exact mechanism "SCRAM-SHA-256" selects SHA256; any other value, including an
      // empty one, selects SHA1.
      info.setAuthenticationMode("SCRAM-SHA-256".equals(getString(connection, "credentials", 0, "mechanism"))
          ? AuthMethod.SHA256 : AuthMethod.SHA1);
      final String password = getString(connection, "credentials", 0, "userPassword");
      // An empty password is not stored.
      if (!password.isEmpty()) {
        info.setPassword(password.toCharArray(), true);
      }
    } else {
      info.setAuthenticationMode(AuthMethod.NONE);
    }

    if (getBoolean(connection, "ssh", "enabled")) {
      info.setSshEnabled(true);
      info.setSshHost(getString(connection, "ssh", "host"));
      final Integer sshPort = getInteger(connection, "ssh", "port");
      if (sshPort != null) {
        info.setSshPort(sshPort);
      }
      info.setSshUser(getString(connection, "ssh", "userName"));
      final String privateKey = getString(connection, "ssh", "privateKeyFile");
      // Key authentication applies when the method is "publickey" in any letter case, or when a
      // key file is given whatever the method says.
      if ("publickey".equalsIgnoreCase(getString(connection, "ssh", "method")) || !privateKey.isEmpty()) {
        info.setSshAuthType(LocalizedEnum.PRIVATE_KEY);
        info.setSshPrivateKey(privateKey);
        final String passphrase = getString(connection, "ssh", "passphrase");
        // A passphrase is marked as required only when one was found.
        info.setSshPassphraseRequired(!passphrase.isEmpty());
        if (!passphrase.isEmpty()) {
          info.setSshKeyPassphrase(passphrase.toCharArray(), true);
        }
      } else {
        info.setSshAuthType(LocalizedEnum.PASSWORD);
        final String sshPassword = getString(connection, "ssh", "userPassword");
        if (!sshPassword.isEmpty()) {
          info.setSshPassword(sshPassword.toCharArray(), true);
        }
      }
    }

    if (getBoolean(connection, "ssl", "enabled")) {
      info.setUseSsl(true);
      final String caFile = getString(connection, "ssl", "caFile");
      if (!caFile.isEmpty()) {
        // A CA file switches the certificate preference to FROM_FILE; without one the default
        // preference stays.
        info.setCertPreference(t3.utils.tls.CertificatePreference.FROM_FILE);
        info.setRootCaCertPath(caFile);
      }
      // The client certificate path is copied even when empty.
      info.setClientCertPath(getString(connection, "ssl", "certPemFile"));
      info.setAllowInvalidHostnames(getBoolean(connection, "ssl", "allowInvalidHostnames"));
    }
    // Each connection map yields exactly one connection.
    return Collections.singletonList(info);
  }
}
