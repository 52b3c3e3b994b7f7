/*
 * Saved state for a server status tab. It reports the type name and version 1, can be rebuilt from
 * a map, and becomes a live tab again by passing itself and the given parameters to
 * ServerStatusTab's restoring constructor.
 */
package t3.eldanex.serverstatus;

import java.util.Map;

import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;

public class ServerStatusTabDescriptor extends State 
{
  
  /**
   * Creates a new descriptor with default values
   */
  public ServerStatusTabDescriptor()
  {
  }
  /**
   * Creates a new descriptor  
   */
  public ServerStatusTabDescriptor(Map map)
  {
    super(map);
  }
  /**
   * {@inheritDoc}
   */
  @Override
  public int defaultVersion()
  {
    return 1;
  }
  /**
   * {@inheritDoc}
   */
  @Override
  public String getType()
  {
    return "ServerStatusTab";
  }

  public ServerStatusTab createTab(StateParams stateParams )
  {
    return new ServerStatusTab(this, stateParams);
  }
  
  /**
   * {@inheritDoc}
   */
 
  @Override
  public ArchiveImportPage createAction(StateParams stateParams )
  {
    // Restoring an archived entry means building a new tab, which then refreshes once its
    // connection is restored.
    return createTab(stateParams);
  }
  
}
