/*
 * Manages stored SQL connections as a lazily created singleton over a SqlConnectionStore, plugging
 * SQL-specific dialogs, filters and connect logic into AbstractConnectionManager. The manager
 * window exists only between createDialog and releaseDialog, and dialogs fall back to a bare shell
 * when it is absent. connect runs a connection test through the Server 3T service. runAction opens
 * a real connection and, once that succeeds, stamps the matching stored entry with the connect
 * time and saves the list. The license decides which connections are listed, and the transfer mode
 * decides which restriction applies.
 */
package app.utils.connman;

import com.google.common.util.concurrent.ListenableFuture;

import java.time.Instant;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Future;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.veltavio.connection.SqlConnection;
import t3.veltavio.connection.SqlConnectionDialog;
import t3.veltavio.connection.SqlConnectionManagerWindow;
import t3.utils.AppLicense;
import t3.utils.FutureUtils;
import t3.utils.appprops.AppProperties;
import t3.utils.connman.storage.AbstractConnectionStore;
import t3.utils.connman.storage.SqlConnectionStore;
import t3.utils.online.client.OnlineClient;
import t3.utils.online.probe.ConnectionTestFactory;
import t3.utils.online.probe.TestConnectionRequest;
import t3.utils.keystore.SslSettingsChange;

public class SqlConnectionManager extends AbstractConnectionManager {
    private static SqlConnectionManager instance;
    protected final SqlConnectionStore registry;
    protected SqlConnectionManagerWindow session;
    /**
     * Transfer mode recorded by createDialog, OTHER by default; it selects the restriction rule
     * that getContentProvider returns.
     */
    private TransferMode connectionType;

    private SqlConnectionManager() {
        this.registry = new SqlConnectionStore();
        this.session = null;
        this.connectionType = TransferMode.OTHER;
    }

    /**
     * Creates the instance on the first call and returns that same instance on later calls.
     */
    public static SqlConnectionManager getInstance() {
        if (instance == null) {
            instance = new SqlConnectionManager();
        }
        return instance;
    }

    @Override
    protected void createDialog(Shell parent, TransferMode connectionType) {
        this.connectionType = connectionType;
        this.session = new SqlConnectionManagerWindow(parent, this);
    }

    @Override
    protected void releaseDialog() {
        this.session = null;
    }

    @Override
    protected AbstractConnectionStore getStore() {
        return this.registry;
    }

    protected SqlConnectionManagerWindow getSession() {
        return this.session;
    }

    public ListenableFuture connectWithUpdate(SqlConnection connection, ConnectionAction action,
                                              ConnectionLogger log) {
        // The connect method of a freshly built connection runs as a submitted task, and the
        // returned future resolves with the opened connection.
        ListenableFuture future = submitCallable(connection.buildConnection(log)::connect);
        FutureUtils.onSuccess(future, (Consumer<t3.veltavio.jdbc.SqlConnection>) instance -> {
            SqlConnection info = instance.getConfig();
            List<SqlConnection> infos = getConnections();
            // Finds the stored entry equal to the opened connection's config and updates only the
            // first match. The whole list is then saved so the timestamp persists; with no match,
            // the list is saved unchanged.
            for (SqlConnection entry : infos) {
                if (entry.equals(info)) {
                    entry.setLastConnected(Instant.now());
                    break;
                }
            }
            getStore().saveConnections(infos);
        });

        return future;
    }

    public ListenableFuture testConnection(final SqlConnection info, final ConnectionLogger log) {
        // Marks the info as a task copy and applies the current client and trust SSL settings
        // before the test is queued, so the test uses them.
        info.setTaskCopy(true);
        info.applySettings(SslSettingsChange.getClientSettings(), SslSettingsChange.getTrustSettings());

        // A failed server test does not fail the future. Exceptions from the server call go to
        // log.stampError, the log is flushed in the finally block, and the future resolves to
        // null.
        return submitCallable(() -> {
            log.info("Setting up connection to Server 3T instance at " + AppProperties.getInstance().getServer3tHostName()
                    + ":" + AppProperties.getInstance().getServer3tPort());

            try {
                log.stampedInfo("Testing connection through server");

                try {
                    OnlineClient.createDefault().execute(new ConnectionTestFactory(info));

                    log.stampVerbose();

                    log.finalInfo("Connected");
                } catch (Exception e) {
                    log.stampError(e);
                }

            } finally {
                log.flush();
            }

            return null;
        });
    }

    /** Stops a running connection test; same as shutdown. */
    public void cancelTest() {
        shutdown();
    }

    /** Whether a connection test is still running; same as hasPendingTasks. */
    public boolean isTestRunning() {
        return hasPendingTasks();
    }

    /** Same as findConnection. */
    public ConnectionNode getConnection(UUID id) {
        return findConnection(id);
    }

    /**
     * Errors raised while closing are logged as warnings and swallowed, so disposing a connection
     * does not throw.
     */
    public void closeQuietly(t3.veltavio.jdbc.SqlConnection info) {
        try {
            info.close();
        } catch (Exception e) {
            Logger.warn(e);
        }
    }

    @Override
    void createConnection(UUID parentId) {
        // The dialog receives the window's groups and the parent folder id; only an OK result adds
        // the new connection.
        SqlConnectionDialog connectionDialog = SqlConnectionDialog.createForNew(getParentShell(), this);
        connectionDialog.setGroups(getSession().getGroups());
        connectionDialog.setUuid(parentId);
        if (Window.OK == connectionDialog.open()) {
            addConnections(Arrays.asList(connectionDialog.getResultInfo()));
        }
    }

    @Override
    public ListenableFuture connectFromWelcome(UUID connectionId, Shell shell) {
        return null;
    }

    @Override
    boolean editConnection(UUID connectionId) {
        SqlConnection info = (SqlConnection) findConnection(connectionId);

        // Returns false when the id is unknown or the dialog is not closed with OK. Otherwise
        // replaceAndMove swaps in the edited result, given the original's folder id.
        if (null == info) {
            return false;
        }

        UUID folderId = info.getParentId();
        SqlConnectionDialog connectionDialog = SqlConnectionDialog.createForEdit(getParentShell(), info, this);
        connectionDialog.setGroups(getSession().getGroups());
        if (Window.OK != connectionDialog.open()) {
            return false;
        }

        boolean added = replaceAndMove(connectionDialog.getResultInfo(), connectionId, folderId);
        return added;
    }

    @Override
    void cloneConnection(UUID connectionId) {
        // The clone gets a new random id, a "Copy of" name and no last-connected time, so it is
        // stored as a separate entry. The copy handed to the dialog is added only if the dialog
        // returns OK.
        SqlConnection info = SqlConnection.copyOf((SqlConnection) findConnection(connectionId));
        info.setId(UUID.randomUUID());
        info.setName("Copy of " + info.getName());
        info.setLastConnected(null);
        SqlConnectionDialog connectionDialog = SqlConnectionDialog.createForEdit(getParentShell(), info, this);
        connectionDialog.setGroups(getSession().getGroups());
        if (Window.OK == connectionDialog.open()) {
            addConnections(Arrays.asList(info));
        }
    }

    private Shell getParentShell() {
        // Uses the manager window's shell when one exists and otherwise a new blank shell, so
        // dialogs can open without the window.
        Shell parentShell = (null == session || null == session.getShell()) ? new Shell(SWT.NONE) : session.getShell();
        if (parentShell == null) {
            Logger.warn("Failed to find a parent Shell");
        }

        return parentShell;
    }

    @Override
    protected List prepareConnections(final List connections) {
        final boolean oracle = AppLicense.getLicenseState().isSqlEnabled();
        // Oracle, Oracle 12c, Sybase and DB2 connections are hidden when the license reports SQL
        // as disabled. When it is enabled, those cases fall through to default and pass, as every
        // other format does.
        Predicate<SqlConnection> filter = t -> {
            switch (t.getFormat()) {
                case ORACLE:
                case ORACLE_12C:
                case SYBASE:
                case DB2:
                    // ignore if feature not available
                    if (!oracle) {
                        return false;
                    }
                default:
                    return true;
            }
        };
        return (List) super.prepareConnections(connections).stream().filter(filter).collect(Collectors.toList());
    }

    @Override
    protected RestrictionState getRestrictionState() {
        return getContentProvider();
    }

    public RestrictionState getContentProvider() {
        // Any transfer mode other than OTHER yields an UnsupportedServerTypeRule for that mode;
        // OTHER means no connection limit.
        if (!this.connectionType.equals(TransferMode.OTHER)) {
            return new UnsupportedServerTypeRule(this.connectionType);
        }

        return NoConnectionLimit.INSTANCE;
    }

    protected SqlConnection createNewConnection() {
        return SqlConnection.createNew();
    }


    @Override
    protected ConnectionDialogBase getDialog() {
        return getSession();
    }

    @Override
    protected ConnectionNode createConnectionNode() {
        return createNewConnection();
    }

    @Override
    public Future connect(ConnectionNode connection, ConnectionLogger logger) {
        // Connecting through the base manager performs only the server-side test, not a direct
        // JDBC connection.
        return testConnection((SqlConnection) connection, logger);
    }

    @Override
    public void disposeConnection(Object connectionInstance) {
        closeQuietly((t3.veltavio.jdbc.SqlConnection) connectionInstance);
    }

    @Override
    public Future runAction(ConnectionNode connection, ConnectionAction action, ConnectionLogger log) {
        // Running an action opens a real connection and updates the stored last-connected time.
        return connectWithUpdate((SqlConnection) connection, action, log);
    }
}
