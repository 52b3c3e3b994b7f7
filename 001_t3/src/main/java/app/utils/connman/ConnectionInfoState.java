/*
 * State subclass tagged "MongoConnectionInfo" at version 1, whose createAction rebuilds a
 * MongoConnectionInfo from this state and the given parameters.
 */
package app.utils.connman;

import java.util.Map;

import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;

public class ConnectionInfoState extends State {

	public ConnectionInfoState() {
	}

	public ConnectionInfoState(Map argMap) {
		super(argMap);
	}

	@Override
	public int defaultVersion() {
		return 1;
	}

	@Override
	public String getType() {
		return "MongoConnectionInfo";
	}

	@Override
	public ArchiveImportPage createAction(StateParams state) {
		return new MongoConnectionInfo(this, state);
	}
}
