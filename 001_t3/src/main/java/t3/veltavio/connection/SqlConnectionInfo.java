/*
 * Connection state tagged with the type "SqlConnectionInfo" at default version 1. The map
 * constructor hands its initial values to State, and createAction turns this state plus the given
 * params into a SqlConnection.
 */
package t3.veltavio.connection;

import java.util.Map;

import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;

public class SqlConnectionInfo
extends State
{

  public SqlConnectionInfo()
  {
  }

  public SqlConnectionInfo(Map initMap)
  {
    super(initMap);
  }

  @Override
  public int defaultVersion()
  {
    return 1;
  }

  @Override
  public String getType()
  {
    return "SqlConnectionInfo";
  }

  @Override
  public ArchiveImportPage createAction(StateParams initMap)
  {
    // Each call builds a new SqlConnection bound to this state.
    return new SqlConnection(this, initMap);
  }

}
