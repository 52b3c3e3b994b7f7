/*
 * Holds saved state for the scheduled-tasks tab at version 1 with type "ScheduledServerTasksTab".
 * Creating its action passes this state and the params to the tab's restoring constructor, which
 * reapplies the saved sort.
 */
package t3.f.scheduling;

import java.util.Map;

import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;

public class ScheduledTasksTabState extends State {

	public ScheduledTasksTabState() {
	}

	public ScheduledTasksTabState(Map stateMap) {
		super(stateMap);
	}

	@Override
	public int defaultVersion() {
		return 1;
	}

	@Override
	public String getType() {
		return "ScheduledServerTasksTab";
	}

	@Override
	public ArchiveImportPage createAction(StateParams params) {
		return createTab(params);
	}

	public ScheduledServerTasksTab createTab(StateParams params) {
		return new ScheduledServerTasksTab(this, params);
	}

}
