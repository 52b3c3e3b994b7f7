/*
 * Models one database server as a host and a port, with localhost and 27017 as defaults, and
 * parses host:port text with the ipaddress library's HostName using one shared set of options.
 * Display strings put IPv6 literals in brackets. Equality, hashing and ordering all rest on host
 * and port, and XStream persistence goes through ServerDescriptionConverter.
 */
package t3.utils.connman.model;

import com.google.common.base.Strings;
import com.mongodb.ServerAddress;
import com.thoughtworks.xstream.XStream;

import inet.ipaddr.HostName;
import inet.ipaddr.HostNameException;
import inet.ipaddr.HostNameParameters;
import inet.ipaddr.IPAddress.IPVersion;

import java.io.Serializable;
import java.net.UnknownHostException;

import org.pmw.tinylog.Logger;

/** Small wrapper to describe a db server. */
@SuppressWarnings("serial")
public class DBServerDescription implements Serializable, Comparable {

  /**
   * The converter writes this as the VERSION node; every instance shares it.
   */
  protected static Integer version = 1;
  private String host = "localhost";
  protected int port = 27017;

  /**
   * The address options start from allowAll(false) and reject inet_aton forms, and host names are
   * not lowercased.
   */
  private static final HostNameParameters HOST_NAME_PARAMS =
      new HostNameParameters.Builder()
          .getAddressOptionsBuilder()
          .allowAll(false)
          .allow_inet_aton(false)
          .getParentBuilder()
          .setNormalizeToLowercase(false)
          .toParams();

  public DBServerDescription() {}

  public DBServerDescription(String host, int port) {
    this.host = host;
    this.port = port;
  }

  /**
   * Parses a host with an optional port. On invalid input the host is null and the port is -1;
   * without a port the default port is kept.
   */
  public DBServerDescription(String hostPortPair) {
    // For example, "db1:27018" yields host db1 and port 27018, while "db1" keeps the default port
    // 27017.
    HostName hostName = parseHostName(hostPortPair);
    if (hostName == null) {
      Logger.warn("Invalid hostname: " + hostPortPair);
      host = null;
      port = -1;
      return;
    }
    host = hostName.getHost();
    Integer port = hostName.getPort();
    if (port == null) return;
    this.port = port.intValue();
  }

  public static DBServerDescription parse(String hostPortPair) {
    return new DBServerDescription(hostPortPair);
  }

  public DBServerDescription(DBServerDescription s) {
    this(s.host, s.port);
  }

  public DBServerDescription(ServerAddress address) {
    this(address.getHost(), address.getPort());
  }

  /**
   * Null, empty or invalid text returns null instead of throwing.
   */
  public static HostName parseHostName(String hostPortPair) {
    if (Strings.isNullOrEmpty(hostPortPair)) return null;
    HostName fullname = new HostName(hostPortPair, HOST_NAME_PARAMS);
    if (!fullname.isValid()) return null;
    return fullname;
  }

  /**
   * Empty text gives null with no log; "27018" gives 27018, while "abc" and "70000" give null and
   * log a warning.
   */
  public static Integer parsePort(String sPort) {
    if (Strings.isNullOrEmpty(sPort)) return null;
    Integer port = null;
    try {
      port = Integer.parseInt(sPort);
    } catch (NumberFormatException ex) {
      Logger.warn("Illegal integer value: 'port': {0}", sPort);
      return null;
    }
    return validatePort(port);
  }

  /**
   * Accepts 0 through 65535 inclusive; the argument must not be null, because it is unboxed.
   */
  public static Integer validatePort(Integer port) {
    if (port.intValue() < 0 || port.intValue() > 65535) {
      Logger.warn("Illegal port number: {0}. Out of range!", port);
      return null;
    }
    return port;
  }

  /** The default value is localhost */
  public String getHost() {
    return host;
  }

  public String getNormalizedHost() {
    HostName hostName = new HostName(host, HOST_NAME_PARAMS);
    return hostName.toNormalizedString();
  }

  public void setHost(String host) {
    this.host = host;
  }

  /** The default value is 27017 */
  public int getPort() {
    return port;
  }

  public void setPort(int port) {
    this.port = port;
  }

  /** Full pattern host + port, e.g. {@code "myhost:27107"} */
  public String getAddress() {
    return getBracketedHost() + ":" + port;
  }

  /** The host, with IPv6 addresses enclosed in brackets */
  public String getBracketedHost() {
    // For example, host ::1 gives [::1], so getAddress gives [::1]:27017; names and IPv4 addresses
    // are returned without brackets.
    HostName hostName = new HostName(host, HOST_NAME_PARAMS);
    StringBuilder buffer = new StringBuilder();
    if (hostName.isAddress(IPVersion.IPV6)) {
      buffer.append("[").append(hostName.asAddress().toCanonicalString()).append("]");
    } else buffer.append(hostName.getHost());
    return buffer.toString();
  }

  public boolean isIPv6() {
    HostName hostName = new HostName(host, HOST_NAME_PARAMS);
    // Literal addresses are decided without a lookup. A name is resolved through DNS, and a failed
    // lookup is logged and counts as not IPv6.
    if (hostName.isAddress(IPVersion.IPV6)) return true;
    else if (hostName.isAddress(IPVersion.IPV4)) return false;
    // otherwise try a lookup
    try {
      hostName = new HostName(hostName.toInetAddress().getHostAddress(), HOST_NAME_PARAMS);
      return hostName.isAddress(IPVersion.IPV6);
    } catch (HostNameException | UnknownHostException e) {
      Logger.warn(e, "Unknown/Unreachable host: " + hostName.getHost());
    }
    return false;
  }

  /** Full pattern, e.g. {@code "myhost:27107"} */
  @Override
  public String toString() {
    return getAddress();
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof DBServerDescription)) return false;
    if (this == o) return true;
    DBServerDescription srv = (DBServerDescription) o;
    // Hosts are compared exactly, including case, and two null hosts count as equal; this matches
    // hashCode, which treats a null host as the empty string.
    return ((getHost() == null) ? (srv.getHost() == null) : getHost().equals(srv.host))
        && getPort() == srv.getPort();
  }

  @Override
  public int hashCode() {
    return (Strings.nullToEmpty(host)).hashCode() + port;
  }

  @Override
  public int compareTo(Object o) {
    if (!(o instanceof DBServerDescription)) return 0;
    DBServerDescription srv = (DBServerDescription) o;
    // Orders by host text, then by port, so db1:27017 comes before db1:27018 and both come before
    // db2:1; objects that are not server descriptions compare as 0.
    int result = host.compareTo(srv.host);
    if (result == 0) return port - srv.port;
    else return result;
  }

  /**
   * Call this on an XStream instance before reading or writing descriptions, so that the alias and
   * the converter take effect.
   */
  public static void registerConverters(XStream xstream) {
    xstream.registerConverter(new ServerDescriptionConverter());
    xstream.alias("serverDescription", DBServerDescription.class);
  }
}
