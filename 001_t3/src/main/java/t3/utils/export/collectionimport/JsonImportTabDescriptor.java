/*
 * Saved state of a JSON import tab. Its type string matches the tab's TAB_TYPE constant, and
 * createAction rebuilds a tab from it through the restoring constructor.
 */
package t3.utils.export.collectionimport;

import java.util.Map;

import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;

public class JsonImportTabDescriptor extends State {
	public JsonImportTabDescriptor() {
	}

	public JsonImportTabDescriptor(Map<String, Object> attrs) {
		super(attrs);
	}

	@Override
	public int defaultVersion() {
		// Version 1 of this saved format.
		return 1;
	}

	@Override
	public String getType() {
		return "JSONImportTab";
	}

	public JsonImportTab createTab(StateParams params) {
		return new JsonImportTab(this, params);
	}

	@Override
	public ArchiveImportPage createAction(StateParams params) {
		return createTab(params);
	}
}
