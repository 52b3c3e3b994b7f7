/*
 * Builds a two-column grid with a connection picker and combos for database and collection, and
 * reports every change to per-kind listeners and then to a single change listener. Choosing a
 * connection relists its databases, and any change of the database text relists that database's
 * collections. The role in SelectorOptions decides whether the combos are read-only (source) or
 * accept typed names (target). Typed or previously chosen names survive a reload through restore.
 * getErrors reports which of the three parts is still empty.
 */
package t3.utils.export.collectionimport;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import app.utils.connman.MongoConnection;

/**
 * Picks a connection, a database and a collection. The database and collection lists come from
 * the chosen connection; for a target, new names may be typed. Listeners are told of each change,
 * and the change listener of any change.
 */
public class ConnectionSelector extends Composite {

    private final SelectorOptions options;
    private final ConnectionTreeWidget connectionWidget;
    private final Combo databaseCombo;
    private final Combo collectionCombo;

    private final List<Consumer<MongoConnection>> connectionListeners = new ArrayList<>();
    private final List<Consumer<String>> databaseListeners = new ArrayList<>();
    private final List<Consumer<String>> collectionListeners = new ArrayList<>();
    /**
     * Starts as a no-op so the event handlers can run it before anyone sets a listener.
     */
    private Runnable changeListener = () -> {
    };

    private ConnectionSelector(Composite parent, SelectorOptions options, int style) {
        super(parent, style);
        this.options = options;
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        setLayout(layout);
        setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

        new Label(this, SWT.NONE).setText("Connection:");
        connectionWidget = ConnectionTreeWidget.create(this);

        // A source gets read-only combos, so only listed names can be chosen; a target can type a
        // database or collection that does not exist yet.
        int comboStyle = SWT.DROP_DOWN | (options.allowsNewNames() ? SWT.NONE : SWT.READ_ONLY);
        new Label(this, SWT.NONE).setText("Database:");
        databaseCombo = new Combo(this, comboStyle);
        databaseCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        new Label(this, SWT.NONE).setText("Collection:");
        collectionCombo = new Combo(this, comboStyle);
        collectionCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        // The databases are relisted before listeners run, so they see the combo for the new
        // connection.
        connectionWidget.addConnectionListener(connection -> {
            fillDatabases();
            connectionListeners.forEach(l -> l.accept(connection));
            changeListener.run();
        });
        // Modify covers typed text as well as text set by code; the collections are relisted for
        // the new database name before listeners read it.
        databaseCombo.addListener(SWT.Modify, e -> {
            fillCollections();
            databaseListeners.forEach(l -> l.accept(getDatabaseName()));
            changeListener.run();
        });
        collectionCombo.addListener(SWT.Modify, e -> {
            collectionListeners.forEach(l -> l.accept(getCollectionName()));
            changeListener.run();
        });
    }

    public static ConnectionSelector create(Composite parent, SelectorOptions options, int style) {
        return new ConnectionSelector(parent, options, style);
    }

    private void fillDatabases() {
        // Taken before removeAll empties the combo, so restore can put the same name back.
        // Example: with "sales" chosen, a new connection that also lists "sales" keeps it
        // selected; on a target without it, "sales" stays as typed text.
        String database = getDatabaseName();
        databaseCombo.removeAll();
        MongoConnection connection = getConnection();
        if (connection != null) {
            try {
                for (Object name : connection.getDatabaseNames()) {
                    databaseCombo.add((String) name);
                }
            } catch (Exception ex) {
                Logger.error(ex, "Could not list the databases");
            }
        }
        restore(databaseCombo, database);
    }

    private void fillCollections() {
        String collection = getCollectionName();
        collectionCombo.removeAll();
        MongoConnection connection = getConnection();
        String database = getDatabaseName();
        // getDatabaseName trims the combo text and never returns null; an empty name means no
        // database, so nothing is listed.
        if (connection != null && !database.isEmpty()) {
            try {
                for (Object name : connection.getCollectionNames(database, false, true)) {
                    collectionCombo.add((String) name);
                }
            } catch (Exception ex) {
                Logger.error(ex, "Could not list the collections");
            }
        }
        restore(collectionCombo, collection);
    }

    /**
     * Keeps a name across a reload: selected when listed, kept as typed text for a target.
     */
    private void restore(Combo combo, String name) {
        // indexOf needs an exact, case-sensitive match of a listed item.
        int index = combo.indexOf(name);
        if (index >= 0) {
            combo.select(index);
        } else if (options.allowsNewNames()) {
            // On a read-only source combo an unlisted name is dropped and the combo stays empty.
            combo.setText(name);
        }
    }

    public MongoConnection getConnection() {
        return connectionWidget.getConnection();
    }

    public String getDatabaseName() {
        return databaseCombo.getText().trim();
    }

    public String getCollectionName() {
        return collectionCombo.getText().trim();
    }

    public void selectConnection(UUID serverId) {
        connectionWidget.selectConnection(serverId);
    }

    public void setConnection(MongoConnection connection) {
        connectionWidget.setConnection(connection);
    }

    public void setDatabaseName(String name) {
        // Null becomes the empty string, which on a target clears the typed text.
        restore(databaseCombo, name == null ? "" : name);
    }

    public void setCollectionName(String name) {
        restore(collectionCombo, name == null ? "" : name);
    }

    public void addConnectionListener(Consumer<MongoConnection> listener) {
        connectionListeners.add(listener);
    }

    public void addDatabaseListener(Consumer<String> listener) {
        databaseListeners.add(listener);
    }

    public void addCollectionListener(Consumer<String> listener) {
        collectionListeners.add(listener);
    }

    /**
     * The one listener told of any change; it replaces the one set before.
     */
    public void setChangeListener(Runnable listener) {
        this.changeListener = listener;
    }

    /**
     * The methods from here to onChange are other names for the setters and listener methods
     * above.
     */
    public void selectConnectionById(UUID serverId) {
        selectConnection(serverId);
    }

    public void selectConnection(MongoConnection connection) {
        setConnection(connection);
    }

    public void selectDatabase(String name) {
        setDatabaseName(name);
    }

    public void selectCollection(String name) {
        setCollectionName(name);
    }

    public void onConnectionChanged(Consumer<MongoConnection> listener) {
        addConnectionListener(listener);
    }

    public void onDatabaseChanged(Consumer<String> listener) {
        addDatabaseListener(listener);
    }

    public void onCollectionChanged(Consumer<String> listener) {
        addCollectionListener(listener);
    }

    public void onChange(Runnable listener) {
        setChangeListener(listener);
    }

    /**
     * Lists the databases and collections of the connection again, keeping the names chosen.
     */
    public void activate() {
        // Databases first, so the collection list is read for the database name that restore put
        // back.
        fillDatabases();
        fillCollections();
    }

    public void reset() {
        // This notifies the connection listeners and relists with no connection; on a target
        // restore puts the old names back, so the texts are cleared afterwards, not before.
        connectionWidget.setConnection(null);
        databaseCombo.setText("");
        collectionCombo.setText("");
    }

    /**
     * What is still missing, one message per part.
     */
    public List<String> getErrors() {
        // Any role other than TARGET is reported as source. Example: an untouched target selector
        // gives three messages; an empty list means all three parts are filled. Names made only of
        // spaces count as missing because of the trim.
        String what = options.getRole() == SelectorRole.TARGET ? "target" : "source";
        List<String> errors = new ArrayList<>();
        if (getConnection() == null) {
            errors.add("No " + what + " connection selected");
        }
        if (getDatabaseName().isEmpty()) {
            errors.add("No " + what + " database selected");
        }
        if (getCollectionName().isEmpty()) {
            errors.add("No " + what + " collection selected");
        }
        return errors;
    }
}
