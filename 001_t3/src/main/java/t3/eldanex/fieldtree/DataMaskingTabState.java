/*
 * Saved-state record for a data masking tab: it reports type "DataMaskingTab", state version 1 and
 * the DATA_MASKING feature, and createAction rebuilds a DataMaskingTab from it with the given
 * parameters.
 */
package t3.eldanex.fieldtree;

import java.util.Map;

import t3.utils.Feature;
import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;

public class DataMaskingTabState extends State {

    public DataMaskingTabState() {
    }

    public DataMaskingTabState(Map state) {
        super(state);
    }

    @Override
    public int defaultVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "DataMaskingTab";
    }

    @Override
    public Feature getView() {
        return Feature.DATA_MASKING;
    }

    @Override
    public ArchiveImportPage createAction(StateParams params) {
        return new DataMaskingTab(this, params);
    }
}
