/*
 * Saved-state record for a projection field: its type name and version tag the stored map, and
 * createAction rebuilds a ProjectionField from this state and the given restore parameters.
 */
package t3.eldanex.mongodb.filter;

import java.util.Map;

import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;

/**
 * Saved state of one projection field: the values of its bound controls.
 */
public class ProjectionFieldData extends State {

    public ProjectionFieldData() {
    }

    /**
     * Builds the state over an existing map of saved values.
     */
    public ProjectionFieldData(Map map) {
        super(map);
    }

    @Override
    public int defaultVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "ProjectionField";
    }

    @Override
    public ArchiveImportPage createAction(StateParams params) {
        return new ProjectionField(this, params);
    }
}
