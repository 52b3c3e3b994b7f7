/*
 * Builds one MongoConnectionInfo from a JSON settings map: the name, the first host and port, TLS
 * flags, credentials, an SSH tunnel and the authentication mechanism. Each JSON value is read by a
 * key path such as "uri", "options", "ssl". One shared instance exists, and candidatePaths
 * supplies the OS-specific settings file locations.
 */
package app.utils.connman;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import t3.utils.Platform;
import t3.utils.TextUtils;
import t3.utils.ssh.LocalizedEnum;
import t3.utils.tls.CertificatePreference;
import t3.utils.connman.model.DBServerDescription;

public class NoSqlBoosterImporter extends JsonConnectionImporter {
  @Override
  public String getSourceName() {
    return "NoSQLBooster";
  }

  @Override
  protected List extractConnections(final Map jsonMap) {
    // Starts from createDefault, so fields missing from the JSON keep their default values.
    final MongoConnectionInfo info = MongoConnectionInfo.createDefault();

    info.setName(getString(jsonMap, "name").trim());
    info.addServer(
        getString(jsonMap, "uri", "hosts", 0, "host"),
        getString(jsonMap, "uri", "hosts", 0, "port"));
    // Marks the connection standalone only when the server list holds exactly one entry after the
    // add.
    if (info.getServers().size() == 1) {
      info.setConnectionType(ConnectionType.STANDALONE);
      info.setStandaloneServer(info.getServers().get(0));
    }

    info.setUseSsl(getBoolean(jsonMap, "uri", "options", "ssl"));
    info.setUserDatabase(getString(jsonMap, "uri", "options", "authSource"));
    info.setUserName(getString(jsonMap, "uri", "username"));
    info.setPassword(readStringOrEmpty(jsonMap, "uri", "password").toCharArray(), true);

    final String authMechanism = getString(jsonMap, "uri", "options", "authMechanism");
    final String sslCaPath = getString(jsonMap, "certRelated", "sslCAPath");
    final boolean sslAllowInvalidHostnames =
        getBoolean(jsonMap, "certRelated", "sslAllowInvalidHostnames");
    final String sshServer = getString(jsonMap, "ssh", "server");
    final String sshPort = getString(jsonMap, "ssh", "port");
    final String sshUsername = getString(jsonMap, "ssh", "username");
    final String sshPassword = readStringOrEmpty(jsonMap, "ssh", "password");
    final String sshKeyPath = getString(jsonMap, "ssh", "keyPath");
    final String sshPassphrase = readStringOrEmpty(jsonMap, "ssh", "passphrase");
    // Counts SSH as enabled when any of the listed SSH fields is non-empty; the port alone does
    // not enable it.
    final boolean sshEnabled =
        !sshServer.isEmpty()
            || !sshUsername.isEmpty()
            || !sshPassword.isEmpty()
            || !sshKeyPath.isEmpty()
            || !sshPassphrase.isEmpty();
    info.setSshEnabled(sshEnabled);
    if (sshEnabled) {
      info.setSshHost(sshServer);
      info.setSshPort(sshPort);
      info.setSshUser(sshUsername);
      if (!sshPassword.isEmpty()) {
        info.setSshPassword(sshPassword.toCharArray(), true);
      }
      if (!sshPassphrase.isEmpty()) {
        info.setSshKeyPassphrase(sshPassphrase.toCharArray(), true);
        info.setSshPassphraseRequired(true);
      } else {
        info.setSshPassphraseRequired(false);
      }
      // Without a key path the tunnel uses password authentication; with one it uses private-key
      // authentication with that path.
      if (sshKeyPath.isEmpty()) {
        info.setSshAuthType(LocalizedEnum.PASSWORD);
      } else {
        info.setSshAuthType(LocalizedEnum.PRIVATE_KEY);
        info.setSshPrivateKey(sshKeyPath);
      }
    }

    // Maps the mechanism string to an AuthMethod, and X.509 also takes the client certificate
    // path. Any other value picks NONE when no auth source is set and SHA1 otherwise, so
    // authSource "admin" with no mechanism gives SHA1.
    switch (authMechanism) {
      case "SCRAM-SHA-1":
        info.setAuthenticationMode(AuthMethod.SHA1);
        break;
      case "SCRAM-SHA-256":
        info.setAuthenticationMode(AuthMethod.SHA256);
        break;
      case "MONGODB-X509":
        info.setAuthenticationMode(AuthMethod.X509);
        info.setClientCertPath(getString(jsonMap, "certRelated", "sslCertPath"));
        break;
      default:
        info.setAuthenticationMode(
            TextUtils.isEmpty(info.getUserDatabase()) ? AuthMethod.NONE : AuthMethod.SHA1);
        break;
    }

    // Chooses FROM_FILE only when a CA path is present; the path is stored either way.
    if (!TextUtils.isEmpty(sslCaPath)) {
      info.setCertPreference(CertificatePreference.FROM_FILE);
    }
    info.setRootCaCertPath(sslCaPath);
    info.setAllowInvalidHostnames(sslAllowInvalidHostnames);

    return Arrays.asList(info);
  }

  /**
   * Always lists the older .config location first, then one per-OS path: Library/Application
   * Support on macOS, AppData/Roaming on Windows and .config elsewhere, all rooted at the
   * user.home property.
   */
  protected List defaultConfigFiles() {
    final List configFiles = new ArrayList<>();
    configFiles.add(Paths.get(System.getProperty("user.home"), ".config", "MongoBooster", "app.json"));
    if (Platform.isMac()) {
      configFiles.add(
          Paths.get(
              System.getProperty("user.home"),
              "Library",
              "Application Support",
              "NoSQLBooster for MongoDB",
              "app.json"));
    } else if (Platform.isWindows()) {
      configFiles.add(
          Paths.get(
              System.getProperty("user.home"),
              "AppData",
              "Roaming",
              "NoSQLBooster for MongoDB",
              "app.json"));
    } else {
      configFiles.add(
          Paths.get(System.getProperty("user.home"), ".config", "NoSQLBooster for MongoDB", "app.json"));
    }
    return configFiles;
  }

  protected String readStringOrEmpty(final Object topLevel, final Object... args) {
    TextUtils.isBlank(getString(topLevel, args));
    // always yields an empty string
    return "";
  }

  /**
   * Created eagerly; the private constructor makes getInstance the only way to obtain the
   * importer.
   */
  private static NoSqlBoosterImporter INSTANCE = new NoSqlBoosterImporter();

  public static NoSqlBoosterImporter getInstance() {
    return INSTANCE;
  }

  private NoSqlBoosterImporter() {
  }

  @Override
  protected Iterable candidatePaths() {
    return defaultConfigFiles();
  }
}
