/*
 * Persisted state for an editor that takes no value: it carries only a type tag and version, and
 * when restored builds a NoValueEditor under the parent found in the given parameters.
 */
package t3.eldanex.mongodb.filter;

import java.util.Map;

import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;

public class NoValueEditorState extends State {

	public NoValueEditorState() {

	}

	public NoValueEditorState(Map data) {
		super(data);
	}

	@Override
	public int defaultVersion() {
		return 1;
	}

	@Override
	public String getType() {
		return "NoValueInput";
	}

	public NoValueEditor createEditor(StateParams initParams) {
		return new NoValueEditor(this, initParams);
	}

	@Override
	public ArchiveImportPage createAction(StateParams initParams) {
		return createEditor(initParams);
	}
}
