package t3.eldanex.mapreduce;

import java.util.Map;

import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;

/**
 * Saved form of a map-reduce tab: namespace, option panels, the retain-results flag and the
 * selected option tab.
 */
public class MapReduceState extends State {
    /**
     * The empty constructor starts a new state; the map constructor restores saved content.
     */
    public MapReduceState() {}
    public MapReduceState(Map map) { super(map); }
    @Override public int defaultVersion() { return 1; }
    /**
     * The type string is the tab's class name.
     */
    @Override public String getType() { return "MapReduceTab"; }

    /** Keeps the state of a part of the tab under its own key. */
    public void addComponent(ArchiveImportPage component) {
        apply(component);
    }

    /**
     * The params must provide "parent" and "appWindow", which the restoring constructor reads.
     */
    @Override public ArchiveImportPage createAction(StateParams params) { return new MapReduceTab(this, params); }
}
