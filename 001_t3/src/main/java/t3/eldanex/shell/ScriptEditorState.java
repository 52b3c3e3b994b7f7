package t3.eldanex.shell;

import java.util.Map;

import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;

/**
 * Saved form of a ScriptEditor: content, caret, file binding, modified and persisted flags and the
 * editor panel's layout.
 */
public class ScriptEditorState extends State {
    public ScriptEditorState() {}
    /**
     * Restores a state from a saved map.
     */
    public ScriptEditorState(Map map) { super(map); }
    @Override public int defaultVersion() { return 1; }
    /**
     * This type tag is stored with the state; createAction turns a state of this type back into a
     * ScriptEditor.
     */
    @Override public String getType() { return "ScriptEditor"; }
    /**
     * The params must provide "parent" and "controller", which the restoring constructor reads.
     */
    @Override public ArchiveImportPage createAction(StateParams params) { return new ScriptEditor(this, params); }
}
