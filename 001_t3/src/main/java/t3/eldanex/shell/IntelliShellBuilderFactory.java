/*
 * Saved state typed "IntelliShellQueryBuilder" at default version 1 that also serves as a factory:
 * createController and createAction each build a new QueryBuilderComposite from this state and the
 * given params.
 */
package t3.eldanex.shell;

import java.util.Map;

import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;

public class IntelliShellBuilderFactory extends State {
    public IntelliShellBuilderFactory() { super(); }

    public IntelliShellBuilderFactory(Map<String, Object> values) { super(values); }

    @Override
    public int defaultVersion() { return 1; }

    @Override
	public String getType() { return "IntelliShellQueryBuilder"; }

    public QueryBuilderComposite createController(StateParams params) {
        return new QueryBuilderComposite(this, params);
        }

    /**
     * Returns the composite as an ArchiveImportPage, which it must be for this to compile.
     */
    @Override
    public ArchiveImportPage createAction(StateParams params) { return createController(params); }
}
