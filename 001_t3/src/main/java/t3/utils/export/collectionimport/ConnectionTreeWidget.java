package t3.utils.export.collectionimport;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Consumer;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.connman.MongoConnection;
import t3.eldanex.actions.AppWindow;

/**
 * Lets the user pick one of the open connections of the main window. The list is read again each
 * time the combo gets the focus, so connections opened later show up. Listeners get the picked
 * connection, or null when the selection is cleared.
 */
public class ConnectionTreeWidget extends Composite {

    private final Combo combo;
    /**
     * Kept index-aligned with the combo items.
     */
    private final List<MongoConnection> connections = new ArrayList<>();
    private final List<Consumer<MongoConnection>> listeners = new ArrayList<>();
    private MongoConnection connection;

    private ConnectionTreeWidget(Composite parent, String label, boolean boldLabel) {
        super(parent, SWT.NONE);
        // A single column when there is no label.
        GridLayout layout = new GridLayout(label == null ? 1 : 2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        setLayout(layout);
        setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        if (label != null) {
            Label text = new Label(this, SWT.NONE);
            text.setText(label);
            if (boldLabel) {
                text.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
            }
        }
        combo = new Combo(this, SWT.READ_ONLY | SWT.DROP_DOWN);
        combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        combo.addListener(SWT.FocusIn, e -> reload());
        combo.addListener(SWT.Selection, e -> {
            int index = combo.getSelectionIndex();
            // An index outside the list, such as -1, clears the selection.
            setConnection(index >= 0 && index < connections.size() ? connections.get(index) : null);
        });
        // No connection is chosen yet, so this only fills the items.
        reload();
    }

    public static ConnectionTreeWidget create(Composite parent) {
        return new ConnectionTreeWidget(parent, null, false);
    }

    public static ConnectionTreeWidget create(Composite parent, String label, boolean boldLabel) {
        return new ConnectionTreeWidget(parent, label, boldLabel);
    }

    /**
     * Reads the open connections again; the current choice stays selected while it is open.
     */
    private void reload() {
        connections.clear();
        AppWindow window = AppWindow.current();
        // With no window or controller the list stays empty.
        if (window != null && window.getController() != null) {
            for (Object o : window.getController().getOpenConnections()) {
                connections.add((MongoConnection) o);
            }
        }
        String[] items = new String[connections.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = connections.get(i).describe();
        }
        combo.setItems(items);
        // If the current connection is no longer open, it is cleared and the listeners get null.
        int index = connections.indexOf(connection);
        if (index >= 0) {
            combo.select(index);
        } else if (connection != null) {
            setConnection(null);
        }
    }

    public void addConnectionListener(Consumer<MongoConnection> listener) {
        listeners.add(listener);
    }

    public MongoConnection getConnection() {
        return connection;
    }

    /**
     * Selects the open connection of the given server; with none open for it, the selection is
     * cleared.
     */
    public void selectConnection(UUID serverId) {
        // Reloads first, so connections opened since the last focus can be found.
        reload();
        MongoConnection found = null;
        for (MongoConnection c : connections) {
            // A null id matches only a connection whose server id is null.
            if (Objects.equals(c.getServerId(), serverId)) {
                found = c;
                break;
            }
        }
        setConnection(found);
    }

    /**
     * Selects the connection and tells the listeners, also when it is the one selected already.
     */
    public void setConnection(MongoConnection newConnection) {
        // A connection not in the list is still stored and passed on, with nothing selected in the
        // combo.
        this.connection = newConnection;
        int index = connections.indexOf(newConnection);
        if (index >= 0) {
            combo.select(index);
        } else {
            combo.deselectAll();
        }
        // Loops over a copy, so a listener may add listeners while it is being called.
        for (Consumer<MongoConnection> listener : new ArrayList<>(listeners)) {
            listener.accept(newConnection);
        }
    }
}
