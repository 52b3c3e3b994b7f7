/*
 * Persisted state record for a condition group: it reports its type tag and version, and when
 * restored it builds a ConditionGroup from itself and the given parameters.
 */
package t3.eldanex.mongodb.filter;

import java.util.Map;

import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;

public class GroupContainer extends State {
	
	public GroupContainer() {
	}
	
	public GroupContainer(Map data) {
		super(data);
	}

	@Override
	public int defaultVersion() {
		return 1;
	}

	@Override
	public String getType() {
		return "GroupContainer";
	}

	public ConditionGroup createGroup(StateParams initParams) {
		return new ConditionGroup(this, initParams);
	}

	final GlueType getGlueType() {
		// The "glue" entry is stored as a string and mapped back to a GlueType by its internal
		// name.
		return GlueType.getByInternalName((String) get("glue"));
	}

	@Override
	public ArchiveImportPage createAction(StateParams initParams) {
		return createGroup(initParams);
	}

}
