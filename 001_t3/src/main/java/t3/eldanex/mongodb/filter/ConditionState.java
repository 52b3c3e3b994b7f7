package t3.eldanex.mongodb.filter;

import java.util.Map;

import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;

/**
 * Saved state of one query rule: the values of its bound controls and, under the editor's key,
 * the state of its value editor.
 */
public class ConditionState extends State {

    public ConditionState() {
    }

    public ConditionState(Map map) {
        super(map);
    }

    /**
     * Stores the state of the rule's value editor.
     */
    public void setEditor(EditorBase editor) {
        apply(editor);
    }

    @Override
    public int defaultVersion() {
        return 1;
    }

    @Override
    public String getType() {
        // The type name saved with the state.
        return "Condition";
    }

    @Override
    public ArchiveImportPage createAction(StateParams params) {
        // Restoring this state rebuilds the rule as a ConditionFactory from the given params.
        return new ConditionFactory(this, params);
    }
}
