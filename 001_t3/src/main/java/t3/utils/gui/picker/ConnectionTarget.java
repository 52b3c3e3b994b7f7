/*
 * Holds the picker's chosen connection and two display labels, and tells each registered
 * MappingSource observer after every change. Selecting by id first looks the id up in
 * ConnectionManager. An unknown id clears the connection at once; a known one is connected through
 * the current AppWindow controller and applied when the returned future completes. A token that
 * each selection replaces lets only the newest request write the connection, so an older future
 * that finishes late is ignored. Subclasses supply the button looks, icons, hints, popup content
 * and drop handling, and the setters and getters at the end forward to the core methods.
 */
package t3.utils.gui.picker;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;

import t3.eldanex.actions.AppWindow;
import t3.eldanex.actions.observer.MappingSource;
import t3.utils.FutureUtils;
import app.utils.connman.MongoConnection;
import app.utils.connman.ConnectionManager;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.gui.icons.IconKey;

public abstract class ConnectionTarget implements SourceModel {

    /**
     * Observers in registration order. An ArrayList keeps duplicates, so an observer added twice
     * is told twice, and each removeObserver call drops only one occurrence.
     */
    private final List listeners = new ArrayList<>();
    protected String primaryLabel;
    protected String secondaryLabel;

    /**
     * Null until a selection succeeds, and set back to null when the id is unknown or the connect
     * attempt fails.
     */
    private MongoConnection connection = null;
    /**
     * A random id per instance until setId replaces it; selectSource and the other selection
     * methods leave it unchanged.
     */
    private UUID id = UUID.randomUUID();
    /**
     * Identity of the newest selection request; volatile, so a read on any thread sees the most
     * recent write.
     */
    private volatile Object selectionToken = null;

    public ConnectionTarget(String primaryLabel, String secondaryLabel) {
        this.primaryLabel = primaryLabel;
        this.secondaryLabel = secondaryLabel;
    }

    /**
     * Picks a connection without a callback; observers still hear the result.
     */
    public void selectSource(UUID connectionId) {
        resolveSource(connectionId, null);
    }

    /**
     * Like selectSource, but the callback receives the applied connection, or null, before the
     * observers are notified.
     */
    public void selectSourceThen(UUID connectionId, Consumer callback) {
        resolveSource(connectionId, callback);
    }

    private void resolveSource(UUID connectionId, Consumer callback) {
        // A new Object per call gives an identity that no other request shares; the lambdas below
        // compare against it with ==.
        Object token = new Object();
        selectionToken = token;
        ConnectionManager connections = ConnectionManager.getInstance();
        MongoConnectionInfo cached = connections.findConnection(connectionId);
        // An id the manager does not know clears the connection synchronously, runs the callback
        // with null and notifies observers, with no connect attempt.
        if (cached == null) {
            applyConnection(null, callback);
            return;
        }

        // Starts the connection asynchronously through the application's controller; the true flag
        // is passed on as is.
        ListenableFuture future = AppWindow.current().getController()
            .connectAsync(connectionId, true);
        // When the controller returns no future, nothing is applied: the previous connection
        // stays, the callback never runs and no observer is told.
        if (future != null) {
            FutureUtils.addCallback(future,
                (Consumer<MongoConnection>) value -> {
                    // Example: selecting A and then B before A connects replaces the token. When
                    // A's future completes, its token no longer matches, so only B's result is
                    // applied.
                    if (token == selectionToken) {
                        applyConnection(value, callback);
                    }
                },
                (Consumer<Throwable>) e -> {
                    // A failed connect clears the connection, again only for the newest request.
                    if (token == selectionToken) {
                        applyConnection(null, callback);
                    }
                }
            );
        }
    }

    private void applyConnection(MongoConnection value, Consumer callback) {
        // The value is stored before the callback runs, so getConnection inside the callback
        // already returns it.
        connection = value;
        if (callback != null) {
            callback.accept(connection);
        }
        notifyObservers();
    }

    /**
     * Sets both labels and notifies once, so observers never see one label changed without the
     * other.
     */
    public void setLabels(String primary, String secondary) {
        primaryLabel = primary;
        secondaryLabel = secondary;
        notifyObservers();
    }

    public void setPrimaryLabel(String primary) {
        primaryLabel = primary;
        notifyObservers();
    }

    public void setSecondaryLabel(String secondary) {
        secondaryLabel = secondary;
        notifyObservers();
    }

    public UUID getId() {
        return id;
    }

    /** Takes the id of the connection to pick, and picks it as {@link #selectSource(UUID)} does. */
    public void setId(UUID id) {
        // The id is stored before the selection starts, so getId returns the requested id even if
        // that connection is unknown or fails.
        this.id = id;
        selectSource(id);
    }

    /** Gives the button the look for choosing a connection, while none is chosen. */
    @Override
    public Button initButton(Button toggle) {
        // Image first, then text: the button returned by applySelectImage is passed on to
        // applySelectText.
        return applySelectText(applySelectImage(toggle));
    }

    /** Gives the button the look for changing the chosen connection. */
    @Override
    public Button updateButton(Button toggle) {
        return applyChangeText(applyChangeImage(toggle));
    }

    public abstract Button applySelectImage(Button b);

    public abstract Button applySelectText(Button b);

    public abstract Button applyChangeImage(Button b);

    public abstract Button applyChangeText(Button b);

    public abstract IconKey getSelectIcon();

    public abstract String getSelectText();

    public abstract IconKey getChangeIcon();

    public abstract String getChangeText();

    /** The content of a popup shown below the box, if the target has one. */
    public abstract Optional createPopupContent(Control parent);

    public abstract boolean hasPopup();

    @Override
    public MongoConnection getConnection() {
        return connection;
    }

    @Override
    public String getPrimaryLabel() {
        return primaryLabel;
    }

    @Override
    public String getSecondaryLabel() {
        return secondaryLabel;
    }

    @Override
    public abstract IconKey getPlaceholderIcon();

    @Override
    public abstract String getPrimaryHint();

    @Override
    public abstract IconKey getSecondaryIcon();

    @Override
    public abstract String getSecondaryHint();

    @Override
    public abstract void reset();

    @Override
    public abstract void handleDrop(List nodes);

    /**
     * The four flags default to true. PopupBox reads them once when it is built, so later changes
     * have no effect on an existing box.
     */
    @Override
    public boolean showsServer() {
        return true;
    }

    @Override
    public boolean showsDatabase() {
        return true;
    }

    @Override
    public boolean showsCollection() {
        return true;
    }

    @Override
    public boolean allowsDrop() {
        return true;
    }

    @Override
    public abstract boolean hasMenu();

    @Override
    public void addObserver(MappingSource listener) {
        listeners.add(listener);
    }

    @Override
    public void removeObserver(MappingSource listener) {
        listeners.remove(listener);
    }

    @Override
    public void notifyObservers() {
        // Each observer receives this target itself; PopupBox ignores any changed object that is
        // not a SourceModel, and this class is one.
        listeners.forEach((Consumer<MappingSource>) observer -> observer.onChanged(this));
    }

    /** Same as {@link #selectSource(UUID)}. */
    public void setConnectionId(UUID connectionId) {
        selectSource(connectionId);
    }

    /** Same as {@link #selectSource(UUID)}. */
    public void setServerId(UUID serverId) {
        selectSource(serverId);
    }

    /** Same as {@link #selectSourceThen(UUID, Consumer)}. */
    public void fetchConnection(UUID connectionId, Consumer<MongoConnection> callback) {
        selectSourceThen(connectionId, callback);
    }

    /** Same as {@link #getConnection()}. */
    public MongoConnection getSelectedConnection() {
        return getConnection();
    }

    /** Shows the database and collection (the primary and secondary labels). */
    public void select(String database, String collection) {
        setLabels(database, collection);
    }

    /** The database shown: the primary label. */
    public String getDatabase() {
        return getPrimaryLabel();
    }

    /** The collection shown: the secondary label. */
    public String getCollection() {
        return getSecondaryLabel();
    }

    /** Same as {@link #addObserver(MappingSource)}. */
    public void addChangeListener(MappingSource listener) {
        addObserver(listener);
    }

    /** Same as {@link #removeObserver(MappingSource)}. */
    public void removeChangeListener(MappingSource listener) {
        removeObserver(listener);
    }
}
