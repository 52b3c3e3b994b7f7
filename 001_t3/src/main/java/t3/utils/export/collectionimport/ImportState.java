package t3.utils.export.collectionimport;

import java.util.Map;

import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;

/**
 * Stored state for the collection import tab; type and version identify it when restored from a map.
 */
public class ImportState extends State {

    public ImportState() {
    }

    public ImportState(final Map map) {
        super(map);
    }

    @Override
    public int defaultVersion() {
        return 1;
    }

    @Override
    public String getType() {
        // Restoring matches stored states by this type, so a stored state written under another
        // value will not be recognised as this tab's.
        return "CollectionImportTab";
    }

    @Override
    public ArchiveImportPage createAction(final StateParams params) {
        // The restored tab is built from this state and the given parameters.
        return new CollectionImportTab(this, params);
    }

    /** Stores the target database and collection chosen in the panel; the restore reads them back. */
    void putTargetPanel(ConnectionSelector panel) {
        // Both names are trimmed and never null; "" means nothing was chosen.
        put("targetDatabase", panel.getDatabaseName());
        put("targetCollection", panel.getCollectionName());
    }
}
