package app.analysis.ui;

import java.util.Map;

import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;

/**
 * Saved state of the analysis options page. Restoring it rebuilds the page through its state
 * constructor; params must carry "parent" and "source".
 */
public class PageState extends State {

    public PageState() {
    }

    /**
     * Wraps a map read back from saved state; the raw Map is handed straight to State.
     */
    public PageState(Map oldMap) {
        super(oldMap);
    }

    @Override
    public int defaultVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "AnalysisOptionsPage";
    }

    @Override
    public ArchiveImportPage createAction(StateParams params) {
        // A new page is built on each call; this state keeps no page instance.
        return new AnalysisOptionsPage(this, params);
    }
}
