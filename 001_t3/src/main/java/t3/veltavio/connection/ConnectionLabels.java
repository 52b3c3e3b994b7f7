/*
 * Builds one display string from the connection's name and the address of its first server, and
 * returns it from every label getter. Each ValueProvider raw accessor forwards to one of those
 * getters, so all twelve outputs are the same text. Changing describeConnection changes every one
 * of them at once.
 */
package t3.veltavio.connection;

import java.util.List;

import app.veltavio.ValueProvider;
import t3.utils.connman.model.DBServerDescription;

class ConnectionLabels implements ValueProvider
{
  final SqlConnection connection;

  ConnectionLabels(SqlConnection connection)
  {
    this.connection = connection;
  }



  /**
   * Only the first server in the list is used. The result is the name, then " @ ", then that
   * server's address. A null or empty server list gives an empty string, not null.
   */
  private String describeConnection()
  {
    List svrs = this.connection.getServers();
    if (svrs!=null && !svrs.isEmpty())
    {
      // The list is raw, so an element that is not a DBServerDescription fails here with a
      // ClassCastException.
      DBServerDescription sd = (DBServerDescription) svrs.get(0);
      return String.format("%s @ %s", this.connection.getName(), sd.getAddress());
    }
    return "";
  }



  public String getTitle()
  {
    return describeConnection();
  }



  public String getSubtitle()
  {
    return describeConnection();
  }



  /**
   * Returns an empty string for a
   * connection without server descriptions.
   */
  public String getDetailLabel()
  {
    return describeConnection();
  }



  public String getSummary()
  {
    return describeConnection();
  }



  public String getDescription()
  {
    return describeConnection();
  }



  public String getFullLabel()
  {
    return describeConnection();
  }

  @Override
  public Object getRawSource()
  {
    return getFullLabel();
  }

  @Override
  public Object getRawId()
  {
    return getDescription();
  }

  @Override
  public Object getRawType()
  {
    return getSummary();
  }

  /**
   * The raw name is the only raw accessor that goes through getDetailLabel.
   */
  @Override
  public Object getRawName()
  {
    return getDetailLabel();
  }

  @Override
  public Object getRawKey()
  {
    return getSubtitle();
  }

  @Override
  public Object getRawValue()
  {
    return getTitle();
  }

}
