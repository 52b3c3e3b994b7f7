/*
 * Panel for a compare-and-sync configuration that holds a connection manager and reports its saved
 * state as a CompareSyncConfigTabDescriptor wrapping itself.
 */
package t3.compare2;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;

import app.utils.connman.ConnectionManager;
import t3.utils.state.State;
import t3.utils.al.tabs.ComposablePanel;

public final class CompareSyncConfigTab extends ComposablePanel {

    private final ConnectionManager connectionManager;

    private ToolBar toolBar;

    /**
     * Same string as the type returned by CompareSyncConfigTabDescriptor.
     */
    private static final String TAB_TYPE_NAME = "CompareSyncConfigTab";

    public CompareSyncConfigTab(Composite parent, ConnectionManager connectionManager) {
        super(parent, 0);
        this.connectionManager = connectionManager;
        // The shared DiffStatus colours are set up from this panel's display each time one is
        // built.
        app.utils.document.DiffStatus.initColours(getDisplay());
    }

    @Override
    public final State getState() {
        return new CompareSyncConfigTabDescriptor(this);
    }
}
