package t3.eldanex.mongodb.filter;

import java.util.Map;

import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;

/**
 * Saved state of the sort group: its rows under "fields", each a map of name, ascending and
 * included.
 */
public class SortGroupState extends State {

    public SortGroupState() {
    }

    /**
     * Restores a saved sort group from a map that was read back; createAction then builds the
     * SortGroup from it.
     */
    public SortGroupState(Map map) {
        super(map);
    }

    @Override
    public int defaultVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "SortGroup";
    }

    @Override
    public ArchiveImportPage createAction(StateParams params) {
        return new SortGroup(this, params);
    }
}
