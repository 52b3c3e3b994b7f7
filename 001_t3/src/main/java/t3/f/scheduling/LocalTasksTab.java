/*
 * Registers the local tasks view as a State of type "LocalTasksTab", version 1, and builds a new
 * CustomControl for each view or action request.
 */
package t3.f.scheduling;

import java.util.Map;

import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;

public class LocalTasksTab extends State {

    public LocalTasksTab() {}
    
    public LocalTasksTab(Map params) {
        super(params);
    }

    @Override
    public int defaultVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "LocalTasksTab";
    }    
    
    public CustomControl createView(StateParams stateParams) {
        return new CustomControl(this, stateParams);
    }
    
    @Override
    public ArchiveImportPage createAction(StateParams stateParams) {
        // CustomControl doubles as the ArchiveImportPage, so the action and the view are the same
        // newly built object.
        return createView(stateParams);
    }
}
