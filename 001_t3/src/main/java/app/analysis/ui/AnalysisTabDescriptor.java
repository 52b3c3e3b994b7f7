/*
 * State map describing an analysis tab (type AnalysisTab, version 1, SCHEMA_EXPLORER feature).
 * Restoring it builds a new tab through the package-private constructor, which reads back the keys
 * written by getSettings.
 */
package app.analysis.ui;

import java.util.Map;

import t3.utils.Feature;
import t3.utils.state.Restorable;
import t3.utils.state.State;
import t3.utils.state.StateParams;

public class AnalysisTabDescriptor extends State {

    public AnalysisTabDescriptor() {

    }

    public AnalysisTabDescriptor(final Map data) {
        super(data);
    }

    @Override
    public int defaultVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "AnalysisTab";
    }

    @Override
    public Feature getView() {
        return Feature.SCHEMA_EXPLORER;
    }

    public AnalysisTab createTab(final StateParams params) {
        return new AnalysisTab(this, params);
    }

    /**
     * Restoring goes through createTab, so the returned action is the tab itself.
     */
    @Override
    public Restorable createAction(final StateParams params) {
        return createTab(params);
    }
}
