/*
 * Saved state for Server3TTab, tagged with the type "Server3TTab" and default version 1.
 * createAction and createTab both rebuild the panel through the Server3TTab restore constructor,
 * which reads the parent from the params and the saved isTutorialDisplayed flag.
 */
package t3.utils.server3t.operationlog;

import java.util.Map;

import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;

public class Server3TTabState extends State
{
    public Server3TTabState()
    {
    }

    public Server3TTabState(Map data)
    {
        super(data);
    }

    @Override
    public int defaultVersion()
    {
        return 1;
    }

    @Override
    public String getType()
    {
        return "Server3TTab";
    }

    public Server3TTab createTab(StateParams params)
    {
        return new Server3TTab(this, params);
    }

    @Override
    public ArchiveImportPage createAction(StateParams params)
    {
        return createTab(params);
    }
}
