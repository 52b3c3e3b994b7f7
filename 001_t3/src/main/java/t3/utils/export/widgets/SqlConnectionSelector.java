package t3.utils.export.widgets;

import org.eclipse.swt.widgets.Composite;

import t3.utils.export.target.ConnectionPanel;

/**
 * Shows the source SQL connection and a button that connects or disconnects it through the
 * listener.
 */
public class SqlConnectionSelector extends ConnectionPanel {

    public SqlConnectionSelector(Composite parent, SourceListener listener) {
        super(parent, listener::onConnect, listener::onDisconnect);
        // Controls are built at once. TargetConnectionPanel can leave that to the caller.
        createContents();
    }

    /**
     * After this, the next click runs onConnect.
     */
    public void showDisconnected() {
        clear();
    }
}
