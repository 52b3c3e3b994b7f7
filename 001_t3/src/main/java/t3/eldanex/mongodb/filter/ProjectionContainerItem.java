/*
 * Saved state for a projection container. It is a State subclass that reports type
 * "ProjectionContainer" and default version 1, and it rebuilds a live ProjectionContainer from
 * itself and the given StateParams. createAction just delegates to createContainer, so every call
 * of either builds a new container.
 */
package t3.eldanex.mongodb.filter;

import java.util.Map;

import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;

public class ProjectionContainerItem extends State {

    // ================================================================================
    // Constructors
    // ================================================================================

    public ProjectionContainerItem() {
    }

    /**
     * The map of stored values is passed to State as it is.
     */
    public ProjectionContainerItem(final Map map) {
        super(map);
    }

    // ================================================================================
    // Overrides
    // ================================================================================

    @Override
    public int defaultVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "ProjectionContainer";
    }

    public ProjectionContainer createContainer(final StateParams params) {
        return new ProjectionContainer(this, params);
    }

    @Override
    public ArchiveImportPage createAction(final StateParams params) {
        return createContainer(params);
    }
}
