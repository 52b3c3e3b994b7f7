package t3.eldanex.gridfs;

import java.util.Map;

import t3.eldanex.actions.DatabaseInfoBar;
import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;

/**
 * Saved form of a GridFS tab: database, bucket, search and paging settings and the state of its
 * bucket bar.
 */
public class TabSettings extends State
{
	public TabSettings() {}
	/**
	 * Restores the settings from a saved map.
	 */
	public TabSettings(Map map) { super(map); }
	/**
	 * The version written for new saved settings.
	 */
	@Override public int defaultVersion() { return 1; }
	/**
	 * Identifies saved states of this kind.
	 */
	@Override public String getType() { return "GridFsViewTab"; }

	/** Keeps the state of the bucket bar under its own key. */
	public void saveBar(DatabaseInfoBar infoBar)
	{
		// Stored under DatabaseInfoBar's own key, apart from the tab's other settings.
		put(DatabaseInfoBar.getSubordinateStateKey(), infoBar.saveState());
	}

	/**
	 * The params must provide "parent", "appWindow" and "tabItem", which the restoring constructor
	 * reads.
	 */
	@Override public ArchiveImportPage createAction(StateParams params) { return new GridFsViewTab(this, params); }
}
