package app.utils.connman;

/**
 * Outcome of a connection attempt. connection is package-visible and has no getter.
 */
public class ConnectResult {

  final MongoConnectionInfo connection;
  private final boolean direct;
  private final Connection2 settings;

  public ConnectResult(MongoConnectionInfo connection, boolean direct,
      Connection2 settings) {
    this.connection = connection;
    this.direct = direct;
    this.settings = settings;
  }

  public boolean isDirect() {
    return direct;
  }

  public Connection2 getSettings() {
    return settings;
  }
}
