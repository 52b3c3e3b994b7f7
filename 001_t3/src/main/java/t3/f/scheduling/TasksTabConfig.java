/*
 * Saved state for a TasksTab: type "TasksTab" and version 1 identify it, and createAction rebuilds
 * a tab through the restoring TasksTab constructor, which takes the parent from the params.
 */
package t3.f.scheduling;

import java.util.Map;

import t3.utils.state.Restorable;
import t3.utils.state.State;
import t3.utils.state.StateParams;

public class TasksTabConfig extends State {
    public TasksTabConfig() {
    }

    public TasksTabConfig(Map map) {
        super(map);
    }

    @Override
    public int defaultVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "TasksTab";
    }

    public TasksTab createTab(StateParams stateParams) {
        return new TasksTab(this, stateParams);
    }

    @Override
    public Restorable createAction(StateParams stateParams) {
        return createTab(stateParams);
    }
}
