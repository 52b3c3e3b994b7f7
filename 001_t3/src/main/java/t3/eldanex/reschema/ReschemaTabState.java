/*
 * Persistent state for a Reschema editor tab, stored under the type name "ReschemaTabState" at
 * version 1 and tied to the Reschema feature. Restoring it builds a new ReschemaEditor from this
 * state and the given parameters.
 */
package t3.eldanex.reschema;

import java.util.Map;

import t3.utils.Feature;
import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;

public class ReschemaTabState extends State{

    public ReschemaTabState() {
    }

    public ReschemaTabState(Map map) {
       super(map);
    }

    @Override
    public int defaultVersion() {
        return 1;
    }

	@Override
	public String getType() {
		return "ReschemaTabState";
	}
	
	public ReschemaEditor createTab(StateParams params) {
		return new ReschemaEditor(this, params);
	}

	@Override
	public Feature getView() {
		return Feature.RESCHEMA;
	}

	@Override
	public ArchiveImportPage createAction(StateParams params) {
		return createTab(params);
	}
}
