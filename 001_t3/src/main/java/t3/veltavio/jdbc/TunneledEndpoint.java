/*
 * Endpoint that reports the direct database address, or the tunnel's local address when a tunnel
 * exists. Closing it shuts the tunnel and releases the builder state tied to these settings.
 */
package t3.veltavio.jdbc;

import t3.utils.ssh.SshTunnelBuilder;
import t3.utils.ssh.SshTunnelFactory;

class TunneledEndpoint implements Endpoint {

  final SshTunnelFactory tunnel;
  final String host;
  final int port;
  final t3.veltavio.connection.SqlConnection config;
  final AbstractConnector owner;

  TunneledEndpoint(AbstractConnector owner, SshTunnelFactory tunnel, String host, int port, t3.veltavio.connection.SqlConnection config) {
    this.owner = owner;
    this.tunnel = tunnel;
    this.host = host;
    this.port = port;
    this.config = config;
  }

  @Override
  public String getHost() {
    // With a tunnel, the driver must connect to the local end, not the remote host.
    return tunnel == null ? host : tunnel.getLocalHost();
  }

  @Override
  public int getPort() {
    return tunnel == null ? port : tunnel.getLocalPort();
  }

  @Override
  public void close() throws Exception {
    if (tunnel != null) {
      tunnel.close();
    }
    // The release runs with or without a tunnel, so each close releases the state for these
    // settings.
    SshTunnelBuilder.release(this.config);
  }
}
