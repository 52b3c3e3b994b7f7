/*
 * State record for DatabaseInfoDropDowns that can be built empty or from a map; createAction hands
 * it, with StateParams, to the package constructor that rebuilds the bar from it.
 */
package t3.eldanex.dropdowns;

import java.util.Map;

import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;

public class DatabaseInfoDropDownsFactory extends State {

	public DatabaseInfoDropDownsFactory() {}

	@SuppressWarnings("rawtypes")
	public DatabaseInfoDropDownsFactory(Map source) {
		super(source);
	}

	@Override
	public int defaultVersion() {
		return 1;
	}

	@Override
	public String getType() {
		return "DatabaseInfoDropDowns";
	}

	public DatabaseInfoDropDowns createDropDowns(StateParams params) {
		return new DatabaseInfoDropDowns(this, params);
	}

	@Override
	public ArchiveImportPage createAction(StateParams params) {
		return createDropDowns(params);
	}
}

// end of file
