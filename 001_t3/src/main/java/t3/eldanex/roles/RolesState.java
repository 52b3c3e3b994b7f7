package t3.eldanex.roles;

import java.util.Map;

import t3.eldanex.actions.DatabaseInfoBar;
import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;

/**
 * Saved form of a RolesTab: its database, connection and the state of its info bar.
 */
public class RolesState extends State {
	public RolesState() {}
	/**
	 * Restores from a saved map.
	 */
	public RolesState(Map map) { super(map); }
	@Override public int defaultVersion() { return 1; }
	@Override public String getType() { return "RolesTab"; }

	/** Keeps the state of the info bar under its own key. */
	public void putBar(DatabaseInfoBar infoBar) {
		// Nested as one value under the bar's key, so its keys cannot clash with this state's own.
		put(DatabaseInfoBar.getSubordinateStateKey(), infoBar.saveState());
	}

	/**
	 * The params must provide "parent" and "appWindow", which the restoring constructor reads.
	 */
	@Override public ArchiveImportPage createAction(StateParams params) { return new RolesTab(this, params); }
}
