/*
 * Immutable holder that returns a connection's info, a direct flag and a MongoConnection together
 * as one value.
 */
package app.utils.connman;

public class ConnectResult {

  final MongoConnectionInfo connection;
  private final boolean direct;
  private final MongoConnection settings;

  public ConnectResult(MongoConnectionInfo connection, boolean direct,
      MongoConnection settings) {
    this.connection = connection;
    this.direct = direct;
    this.settings = settings;
  }

  public boolean isDirect() {
    return direct;
  }

  public MongoConnection getSettings() {
    return settings;
  }
}
