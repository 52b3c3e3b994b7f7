/*
 * Holds the settings of one SQL database connection on top of ConnectionNode: format, database,
 * service name, role and custom driver options. Instances come from createNew or copyOf, which
 * both call initialize, and copyFrom copies the option map into a new map so a dialog's working
 * copy can be edited apart from the original. For persistence the object is wrapped in a
 * SqlConnectionInfo under the key "connectionInfo", which the state constructor reads back.
 * Connecting goes through the format's connector builder, and the type label comes from visiting
 * the format with ConnectionLabels.
 */
package t3.veltavio.connection;

import com.thoughtworks.xstream.XStream;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.veltavio.SqlFormat;
import app.veltavio.ValueProvider;
import t3.veltavio.jdbc.AbstractConnector;
import app.utils.connman.ConnectionException;
import app.utils.connman.ConnectionLogger;
import app.utils.connman.ConnectionNode;
import app.utils.connman.ManagedConnection;
import t3.utils.connman.model.DBServerDescription;
import t3.utils.state.State;
import t3.utils.state.StateParams;

public final class SqlConnection extends ConnectionNode
  {
  protected SqlFormat format = SqlFormat.MYSQL;
  protected String database = "";
  protected String serviceName = "";
  /**
   * Stored as a role string and converted through ConnectionRole on each get and set.
   */
  protected String role = "";

  /**
   * Driver option name to value; getCustomOptions returns this map itself, which the dialog's
   * properties table reads.
   */
  Map customOptions = new HashMap();
  protected final ValueProvider urlVisitor = new ConnectionLabels(this);

  private static final String typeName = "SqlConnectionInfo";

  public static SqlConnection createNew()
    {
    SqlConnection connectionInfo = new SqlConnection();
    connectionInfo.initialize();
    return connectionInfo;
    }

  SqlConnection()
    {
    }

  public static SqlConnection copyOf(SqlConnection other)
    {
    SqlConnection connectionInfo = new SqlConnection(other);
    connectionInfo.initialize();
    return connectionInfo;
    }

  private SqlConnection(SqlConnection other)
    {
    copyFrom(other, true);
    }

  SqlConnection(SqlConnectionInfo connectionInfo, StateParams params)
    {
    // Restores from persisted state: takes the connection stored under "connectionInfo" by
    // toPersistable and copies it through the copy constructor.
    this((SqlConnection) connectionInfo.get("connectionInfo"));
    }

  public static void registerConverters(XStream xStream)
    {
    xStream.registerConverter(new SqlConnectionXmlConverter());
    xStream.aliasType("SCI", SqlConnection.class);
    }

  @Override
  public SqlConnection copyFrom(ConnectionNode from, boolean preserveLocation)
    {
    // Rejects other ConnectionNode kinds before the base class copies anything, so a failed call
    // leaves this object unchanged.
    if (!(from instanceof SqlConnection))
      {
      throw new IllegalArgumentException("Can only copy from a SqlConnectionInfo");
      }
    super.copyFrom(from, preserveLocation);
    SqlConnection fromSci = (SqlConnection) from;
    format = fromSci.format;
    database = fromSci.database;
    serviceName = fromSci.serviceName;
    role = fromSci.role;
    customOptions = new HashMap(fromSci.customOptions);
    return this;
    }

  public AbstractConnector buildConnection(ConnectionLogger listener)
    {
    return format.createConnectionBuilder().setConfig(this).setListener(listener);
    }

  public void setHost(DBServerDescription host)
    {
    super.setServers(host);
    }

  public DBServerDescription getHost()
    {
    List servers = getServers();
    // Only the first server counts as the host; an empty server list gives null.
    return (servers.isEmpty()) ? null : (DBServerDescription) servers.get(0);
    }

  public String getDatabase()
    {
    return database;
    }

  public void setDatabase(String database)
    {
    this.database = database;
    }

  public String getServiceName()
    {
    return serviceName;
    }

  public void setServiceName(String serviceName)
    {
    this.serviceName = serviceName;
    }

  public SqlFormat getFormat()
    {
    return format;
    }

  public void setFormat(SqlFormat format)
    {
    this.format = format;
    }

  public ConnectionRole getRole()
    {
    return ConnectionRole.fromRoleString(role);
    }

  public void setRole(ConnectionRole connectionRole)
    {
    role = connectionRole.toRoleString();
    }

  public Map getCustomOptions()
    {
    return customOptions;
    }

  @Override
  public String getTypeLabel()
    {
    return (String) format.visit(urlVisitor);
    }

  public t3.veltavio.jdbc.SqlConnection openConnection() throws ConnectionException
    {
    // Builds the connector with no logger and connects at once.
    return buildConnection(null).connect();
    }

  @Override
  public String toString()
    {
    return "[" + getName() + "]";
    }

  public static String getSubordinateStateKey()
    {
    return "sqlConnectionInfo";
    }

  public SqlConnectionInfo toPersistable()
    {
    SqlConnectionInfo info = new SqlConnectionInfo();
    info.put("connectionInfo", this);
    return info;
    }

  @Override
  public ManagedConnection createClient() throws ConnectionException
    {
    return openConnection();
    }

  @Override
  public State getState()
    {
    return toPersistable();
    }

  }
