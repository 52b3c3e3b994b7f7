package t3.utils.server3t.operationlog;

import java.util.Map;

import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;

public class OperationLogTabState extends State {

    /**
     * Creates an empty instance.
     */
    public OperationLogTabState() {}

    /**
     * Fills from the backing map.
     * @param valueMap the backing map for this object
     */
    public OperationLogTabState(Map<String, Object> valueMap) {
        super(valueMap);
    }

    /**
     * Version number this state type reports by default.
     */
    @Override
    public int defaultVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "Server3TOperationLogTabState";
    }

    public OperationLogTab createTab(StateParams params) {
        return new OperationLogTab(this, params);
    }

    /**
     * Restoring this state produces the operation log tab itself, built from this state and the
     * given parameters.
     */
    @Override
    public ArchiveImportPage createAction(StateParams params) {
        return createTab(params);
    }
}
