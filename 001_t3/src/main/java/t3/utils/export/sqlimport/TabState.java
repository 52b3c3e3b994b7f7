package t3.utils.export.sqlimport;

import java.util.Map;

import t3.utils.export.collectionimport.ConnectionSelector;
import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;

/**
 * Saved state of a SQL import tab.
 */
public class TabState extends State {

    public TabState() {
    }

    public TabState(Map map) {
        super(map);
    }

    @Override
    public int defaultVersion() {
        return 1;
    }

    @Override
    public String getType() {
        // The type name stored with this kind of state.
        return "SqlImportTab";
    }

    /**
     * The params must hold "parent" and "tabItem".
     */
    @Override
    public ArchiveImportPage createAction(StateParams params) {
        // Each call builds a new tab from this state.
        return new SqlImportTab(this, params);
    }

    /** Stores the target database and collection chosen in the selector. */
    void putTargetSelector(ConnectionSelector selector) {
        // Stored under the keys targetDatabase and targetCollection.
        put("targetDatabase", selector.getDatabaseName());
        put("targetCollection", selector.getCollectionName());
    }
}
