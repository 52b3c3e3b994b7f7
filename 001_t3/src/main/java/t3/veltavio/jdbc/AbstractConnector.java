/*
 * Base for JDBC connectors: a subclass supplies the SQL dialect and opens its database, while
 * connect wraps that step with a driver check, progress messages to a listener and uniform error
 * reporting. Settings must be given through setConfig before connect, because host, port, database
 * and the tunnel choice are all read from them. openEndpoint decides whether the server is reached
 * directly or through an SSH tunnel, and openConnection hands the URL and properties to
 * DriverManager. Subclasses call both from inside openDatabase.
 */
package t3.veltavio.jdbc;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.pmw.tinylog.Logger;

import app.veltavio.SqlFormat;
import t3.veltavio.dialect.AbstractSqlDialect;
import t3.utils.ExceptionFormatter;
import app.utils.connman.ConnectionException;
import app.utils.connman.ConnectionLogger;
import t3.compare2.NoOpConnectionListener;
import t3.utils.ssh.SshTunnelBuilder;
import t3.utils.ssh.SshTunnelFactory;

public abstract class AbstractConnector {

  private t3.veltavio.connection.SqlConnection config;
  protected final SqlFormat format;
  /**
   * Starts as a no-op listener so progress calls never need a null check; setListener keeps that
   * rule by replacing null with a new no-op listener.
   */
  protected ConnectionLogger listener = new NoOpConnectionListener();

  AbstractConnector(SqlFormat format) {
    this.format = format;
  }

  /**
   * False when no settings are present, so unset settings mean a direct connection.
   */
  public boolean usesTunnel() {
    return getConfig() != null && getConfig().isSshEnabled();
  }

  public t3.veltavio.connection.SqlConnection getConfig() {
    return config;
  }

  public AbstractConnector setConfig(t3.veltavio.connection.SqlConnection config) {
    this.config = config;
    return this;
  }

  public abstract AbstractSqlDialect createStatementBuilder();

  protected abstract SqlConnection openDatabase() throws Exception;

  private void verifyDriver() throws IOException {
    if (!getFormat().checkDriverAvailable()) {
      throw new IOException(String.format("Unable to load JDBC driver for %s",
        getFormat().getDisplayName()));
    }
  }

  protected final Connection openConnection(String jdbcUrl, Properties props) throws SQLException {
    Logger.info("Connecting to JDBC url: {0}", jdbcUrl);
    listener.info(String.format("Connecting to %s:%s", getHost(), getPort()));
    return DriverManager.getConnection(jdbcUrl, props);
  }

  public final SqlConnection connect() throws ConnectionException {
    try {
      listener.info("Loading " + getFormat().getDisplayName() + " driver");

      // The driver check runs first, so a missing driver is reported before any tunnel or socket
      // is opened.
      verifyDriver();
      final SqlConnection database = openDatabase();
      // A subclass returning null is treated as a failure and takes the same reporting path as a
      // thrown error.
      if (database == null) {
        throw new NullPointerException("JDBC connection");
      }

      listener.stamp();

      listener.finalInfo("Connected");

      return database;
    } catch (Throwable ex) {
      ConnectionException ex2 = new ConnectionException(describeError(ex), ex);
      listener.stampAndReport(false, ex2);
      throw ex2;
    }
  }

  private String describeError(Throwable error) {
    StringBuilder s = new StringBuilder(ExceptionFormatter.formatMessage(error));
    // The stack trace is added only when the error has a cause; an error without one shows just
    // its formatted message.
    if (error.getCause() != null) {
      s.append("\n\nStacktrace:");
      s.append(ExceptionFormatter.formatStackTrace(error));
    }
    return s.toString();
  }

  public SqlFormat getFormat() {
    return format;
  }

  @Override
  public String toString() {
    return format.getDisplayName();
  }

  public AbstractConnector setListener(ConnectionLogger listener) {
    this.listener = listener != null ? listener : new NoOpConnectionListener();
    return this;
  }

  protected final Endpoint openEndpoint() throws Exception {

    String host = getHost();
    int port = getPort();
    t3.veltavio.connection.SqlConnection config = getConfig();
    SshTunnelFactory tunnel;

    // With SSH on, the tunnel is opened to the configured host and port, and the endpoint built
    // below then reports the tunnel's local address instead.
    if (usesTunnel()) {
      listener.info("Setting up SSH tunnel to " + config.getSshHost());
      tunnel = SshTunnelBuilder.forSettings(config).openTunnel(host, port);
    } else {
      tunnel = null;
    }

    // An endpoint is built even without a tunnel, because closing it still releases the SSH
    // builder state for these settings.
    return new TunneledEndpoint(this, tunnel, host, port, config);
  }

  /**
   * Requires setConfig to have been called; with no settings this throws NullPointerException.
   */
  private int getPort() {
    return getConfig().getHost().getPort();
  }

  private String getHost() {
    return getConfig().getHost().getHost();
  }

  private String getDatabaseName() {
    return getConfig().getDatabase();
  }
}
