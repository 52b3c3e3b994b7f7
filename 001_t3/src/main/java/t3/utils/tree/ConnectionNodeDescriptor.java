/*
 * Holds the saved state of a connection node, a map keyed by connectionId plus the connection
 * info, and can reopen that connection and turn the state back into a ConnectionNode.
 */
package t3.utils.tree;

import java.util.Map;
import java.util.UUID;

import t3.eldanex.actions.AppWindow;
import eldanex.mongodb.app.AppController;
import eldanex.mongodb.app.AppRunner;
import app.utils.connman.MongoConnection;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;

public class ConnectionNodeDescriptor extends State {
	public ConnectionNodeDescriptor() {
	}

	public ConnectionNodeDescriptor(Map map) {
		super(map);
	}

	@Override
	public int defaultVersion() {
		return 2;
	}

	@Override
	public String getType() {
		return "ConnectionNode";
	}

	public ConnectionNode createNode(StateParams params) {
		return new ConnectionNode(this, params);
	}

	public MongoConnection resolveConnection() {
		// Throws if connectionId is missing or is not a UUID string.
		UUID uuid = UUID.fromString((String) get("connectionId"));
		AppController controller = AppWindow.current().getController();
		MongoConnectionInfo connectionInfo = controller.getConnectionManager().findConnection(uuid);
		if (connectionInfo == null) {
			throw new RuntimeException("Connection not available.");
		}
		// A one-element array lets the lambda hand back the connection, since a lambda cannot
		// assign a local variable.
		final MongoConnection[] boxedConnection = new MongoConnection[] { null };
		AppRunner.runOnUiThread(() -> boxedConnection[0] = controller.connectBlocking(connectionInfo));
		// Reads the result right after the call, so it depends on runOnUiThread having run the
		// lambda by then; a null result becomes the same error as an unknown connection.
		if (boxedConnection[0] == null) {
			throw new RuntimeException("Connection not available.");
		}
		return boxedConnection[0];
	}

	@Override
	public ArchiveImportPage createAction(StateParams params) {
		return createNode(params);
	}
}
