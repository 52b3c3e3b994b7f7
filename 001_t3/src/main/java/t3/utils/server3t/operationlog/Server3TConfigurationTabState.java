/*
 * Saved state for the Server 3T connection settings tab, tagged with the type
 * "Server3TConfigurationTabState" and default version 1. The empty constructor starts a fresh
 * state and the map constructor rebuilds one from stored data. createAction and createTab both
 * rebuild the tab by passing this state and the params to a new Server3TConfigurationTab.
 */
package t3.utils.server3t.operationlog;

import java.util.Map;

import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;

public class Server3TConfigurationTabState extends State
{
    public Server3TConfigurationTabState()
    {
    }

    public Server3TConfigurationTabState(Map map)
    {
        super(map);
    }

    @Override
    public int defaultVersion()
    {
        return 1;
    }

    @Override
    public String getType()
    {
        return "Server3TConfigurationTabState";
    }

    public Server3TConfigurationTab createTab(StateParams params)
    {
        return new Server3TConfigurationTab(this, params);
    }

    @Override
    public ArchiveImportPage createAction(StateParams params)
    {
        return createTab(params);
    }
}
