/*
 * Connects the source panel to a server picked by the user. It closes the old source connection,
 * then hands the new one to the tab and shows its tree.
 */
package t3.compare2;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

import app.utils.connman.MongoConnection;
import app.utils.connman.ConnectionManager;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.widgets.SwtHelper;

/**
 * The source panel's "Connect to server" button: asks for a connection, releases the previous
 * source connection and shows the new one's tree.
 */
class SourceConnectListener extends SelectionAdapter {

	final ComparisonTab owner;
	final Composite body;

	SourceConnectListener(ComparisonTab owner, Composite body) {
		this.owner = owner;
		this.body = body;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		final MongoConnectionInfo mci = ConnectionManager.getInstance().selectConnection(owner.getShell());
		// A cancelled selection returns here, so the current source connection stays open and
		// shown.
		if (mci == null) {
			return;
		}
		// The previous connection is closed before the new one is requested.
		if (owner.sourceConnection != null) {
			ConnectionManager.getInstance().closeConnection(owner.sourceConnection);
		}
		owner.connectSource(mci, (Consumer<MongoConnection>) c -> {
			owner.sourceConnection = c;
			// The widget updates go through SwtHelper.asyncExecIfAlive rather than running
			// directly inside the connection callback.
			SwtHelper.asyncExecIfAlive(owner, () -> {
				owner.setConnectionInput(true, c, owner.sourceViewer);
				// layout(true, true) lays out the body and all its descendants again, since the
				// tree's content has changed.
				body.layout(true, true);
			});
		});
	}
}
