/*
 * Mediates between the application window and the database layer. It keeps the list of connection
 * nodes that the window's tree displays, opens and closes connections, and turns tree actions on
 * databases, collections, views, indexes and GridFS buckets into dialogs plus background work.
 * Most of those actions check their input and ask the user on the UI thread, then pass a
 * background task and a follow-up UI task to AsyncRunner, linking the two through a shared list,
 * array or object. Every path that shows a connection goes through showConnection, which adds or
 * selects the tree node and then closes the window's tabs. Closing connections runs on a cached
 * thread pool that dispose shuts down with a bounded wait.
 */
package eldanex.mongodb.app;

import com.google.common.base.Strings;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.mongodb.DBRef;
import com.mongodb.client.model.CreateCollectionOptions;
import com.mongodb.client.model.IndexOptions;
import com.mongodb.client.model.ValidationAction;
import com.mongodb.client.model.ValidationLevel;
import com.mongodb.client.model.ValidationOptions;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bson.Document;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.eldanex.actions.AppWindow;
import t3.eldanex.actions.CollectionTabServer;
import t3.eldanex.ui.collection.ValidatorSettings;
import t3.veltavio.jdbc.SqlConnection;
import t3.utils.AppLicense;
import t3.utils.DataContext;
import t3.utils.DocumentConverter;
import t3.utils.DocumentRenderer;
import t3.utils.FileNames;
import t3.utils.FutureUtils;
import t3.utils.NamedThread;
import t3.utils.TextUtils;
import t3.utils.access.MongoRoleManager;
import t3.utils.appprops.AppProperties;
import t3.utils.bson2.BsonConverter;
import t3.utils.bson2.DocumentFactory;
import t3.utils.bson2.async.AsyncRunner;
import t3.utils.jsonio.ConnectionTaskFactory;
import t3.utils.json.mongo.ExtendedJsonParser;
import app.utils.connman.MongoConnection;
import app.utils.connman.ConnectionAction;
import app.utils.connman.ConnectionException;
import app.utils.connman.ConnectionManager;
import app.utils.connman.SqlConnectionManager;
import app.utils.connman.ConnectionContext;
import app.utils.connman.MongoConnectionInfo;
import app.utils.connman.RestrictionState;
import app.utils.connman.TransferMode;
import t3.utils.connman.model.DBServerDescription;
import t3.utils.connman.storage.ConnectionStore;
import app.utils.docsview.DocumentChange;
import app.utils.docsview.MongoDocsEditor;
import app.utils.document.RootDocument;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.utils.json.DocumentParseException;
import t3.utils.gridfs.FileField;
import t3.utils.gridfs.FileListView;
import t3.utils.gridfs.GridFsFileInfo;
import t3.utils.gridfs.view.GridFSViewController;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.index.IndexDefinition;
import t3.utils.install4j.Install4jHelper;
import t3.utils.mapreduce.CommandRegistry;
import t3.utils.mapreduce.CommandRegistryImpl;
import t3.utils.online.OnlineStatus;
import t3.utils.online.updates.UpdateManager;
import t3.utils.online.updates.UpdateObserver;
import t3.utils.progress.OpController;
import t3.utils.background.ResourceCleaner;
import t3.utils.state.StateManager;
import t3.utils.storedjs.MongoStoredFunctions;
import t3.utils.storedjs.StoredFunctions;
import t3.utils.widgets.SwtHelper;
import t3.utils.tree.CollectionItemNode;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.ViewNode;
import t3.utils.tree.IndexNode;

import app.utils.connman.ConnectionLogger;
/**
 * Implementation of EldaNex's Controller, connecting the View classes to the Model.
 */
public class AppController implements CollectionTabServer {

    /**
     * Holds ConnectionNode objects in the order they were added. The constructor gives this same
     * list object to the tree as its input, so adding or removing entries here changes what the
     * tree shows after a refresh. Positions in it are what indexOfConnection returns and what
     * disconnect removes by index.
     */
    final List   connectionNodes              = new ArrayList();
    final AppWindow                          appWindow;
    /**
     * Process-wide singleton. The dialogs, the connect methods and getConnectionManager all use
     * this one instance.
     */
    final ConnectionManager                  connectionManager     = ConnectionManager.getInstance();
    private final SqlConnectionManager         sqlConnectionManager  = SqlConnectionManager.getInstance();
    /**
     * Used by parseDocument. applyCollectionOptions is static and builds its own parser instead of
     * using this one.
     */
    private final ExtendedJsonParser         jsonParser            = new ExtendedJsonParser();
    private final MongoDocsEditor            documentViewModel;
    private final GridFSViewController       gridFsController      = new GridFSViewController();
    private final MongoRoleManager          roleManager           = new MongoRoleManager();
    private final OpController               opController;
    private final ConnectionTaskFactory      connectionTaskFactory;
    private       OnlineStatus               onlineStatus          = null;
    private final t3.tasks.RunningServerTasks runningTasks         = new t3.tasks.RunningServerTasks();
    /**
     * Created lazily by getTaskRunner, so it stays null until the first call.
     */
    private       t3.tasks.TransferTaskRunner taskRunner;

    private final StoredFunctions            storedFunctions       = new MongoStoredFunctions();
    private final CommandRegistry      mapReduceRunner        = new CommandRegistryImpl();
    /**
     * Cached pool that runs connection closes off the UI thread, both for disconnect and for
     * dispose. dispose shuts it down and waits at most five seconds for it.
     */
    private final ExecutorService            backgroundExecutor    = Executors.newCachedThreadPool();

    /**
     * The assignments follow a required order. The window learns its controller and tree input
     * first. The op controller is then read from the window, because the task factory needs it.
     * The documents editor is built last, because it needs that factory.
     */
    public AppController(AppWindow appWindow ) {

        this.appWindow = appWindow;
        this.appWindow.setController( this );
        this.appWindow.setTreeInput( connectionNodes );

        this.opController = appWindow.getOpController();
        // The shell is passed as a lambda, so the factory reads the window's current shell each
        // time it needs one rather than capturing it once here.
        this.connectionTaskFactory = new ConnectionTaskFactory( this.opController, ConnectionManager.getInstance(), ()->appWindow.getShell() );
        this.documentViewModel     = new MongoDocsEditor( this.connectionTaskFactory );

        onlineStatus = new OnlineStatus( appWindow.getSessionState() );
        UpdateManager updateMgr = UpdateManager.getInstance();
        updateMgr.addObserver( new UpdateObserver( this.appWindow ) );
        // The observer is registered before the check starts, so it is already in place when
        // results arrive.
        updateMgr.checkForUpdates();

        // Hiding the splash screen is the last step, after the window is wired and the update
        // check has started.
        Install4jHelper.hideSplashScreen();
    }

    @Override
    public StoredFunctions getStoredFunctions() {
        return storedFunctions;
    }

    /** The renderer the documents views use by default. */
    public DocumentRenderer getRenderer() {
        // Each call builds a new renderer through createDefaultRenderer, so callers never share
        // one instance.
        return createDefaultRenderer();
    }

    /** The server task executions followed by this window. */
    public t3.tasks.RunningServerTasks getRunningTasks() {
        return runningTasks;
    }

    /** Runs transfer jobs (imports, exports, migrations) in the background. */
    public synchronized t3.tasks.TransferTaskRunner getTaskRunner() {
        // Lazy creation is synchronized, so concurrent first calls still end up with a single
        // runner built on the controller's shared task factory.
        if ( taskRunner == null )
            taskRunner = new t3.tasks.TransferTaskRunner( connectionTaskFactory );
        return taskRunner;
    }

    /** Reloads the tree of the open connection with that ID; does nothing when it is not open. */
    public void refreshConnection( UUID connectionId ) {
        // The lookup and refresh are queued onto the UI thread and run later, so this method
        // returns at once. An ID with no open connection is ignored when the queued task runs.
        SwtHelper.runAsync( () -> {
            MongoConnection connection = findConnectionById( connectionId );
            if ( connection != null )
                refreshTree( connection, null );
        } );
    }

    /** Lets the user pick (or open) a connection; null when cancelled. */
    public MongoConnection chooseConnection( boolean fromExternalRequest ) {
        return showConnectDialog( fromExternalRequest );
    }

    /** The connection selected in the tree; when none, lets the user choose one if askUser is set. */
    public MongoConnection getActiveConnection( boolean askUser ) {
        // The tree view may not exist yet. In that case there is no selected target and the method
        // falls through to the askUser branch.
        DataContext target = appWindow.getTreeView() == null ? null : appWindow.getTreeView().getSelectedConnectionTarget();
        if ( target != null && target.getConnection() != null )
            return target.getConnection();
        // With askUser false, the result is null whenever the selection carries no connection.
        // With askUser true, the connect dialog is shown instead.
        return askUser ? chooseConnection( false ) : null;
    }

    /** The controller behind the GridFS tabs. */
    public GridFSViewController getGridFsController() {
        return gridFsController;
    }

    /** This controller as the host of query editors and result views. */
    public t3.utils.bookmarks.QueryHost getQueryHost() {
        // Returns a fresh wrapper around this controller on every call. Nothing is cached.
        return new ControllerQueryHost(this);
    }

    @Override
    public CommandRegistry getMapReduceRunner() {
        return mapReduceRunner;
    }

    /**
     * Linear scan that casts every entry to ConnectionNode. disconnect uses the returned position
     * to remove the node.
     */
    private int indexOfConnection( MongoConnection connection ) {
        // This compares by reference, so only the exact MongoConnection instance held by a node
        // matches. An equal but different object gives -1.
        for ( int i = 0, n = connectionNodes.size(); i < n; i++ )
            if ( ((ConnectionNode)connectionNodes.get( i )).getConnection() == connection )
                return i;
        return -1;
    }

    public int getConnectionCount() {
        return connectionNodes.size();
    }

    /**
     * Finds an open connection by ID, looking it up in the tree view on the UI thread.
     *
     * @param connectedId the ID of the connection to find.
     * @return MongoConnection instance, or null if no such connection is found.
     */
    public MongoConnection findConnectionById( final UUID connectedId ) {
        // SwtHelper.syncGetFromUi runs the lookup on the UI thread and waits for the answer.
        // Worker threads, such as the connect thread and future callbacks, can therefore call
        // this. The value comes back untyped and is cast here.
        return (MongoConnection) SwtHelper.syncGetFromUi( () -> {
            MongoConnection connection = null;
            if ( appWindow != null ) {
                // A window whose tree view is not built yet yields null rather than failing.
                if ( appWindow.getTreeView() != null ) {
                    connection = appWindow.getTreeView().findConnection( connectedId );
                }
            }
            return connection;
        } );
    }

    public List getConnectionNodes() {
        return connectionNodes;
    }

    /**
     * Attempt to remove all leftover temporary key files from the temp directory.
     */
    public void deleteTempKeyFiles() {
        // The outer catch swallows any failure of the walk itself, such as an unreadable temp
        // directory. The method therefore never throws and may delete nothing without saying so.
        try {
            // This walks the whole temp directory, subdirectories included, and collects matches
            // into an array before deleting anything. Deleting while the walk is still open would
            // change the tree under it. Entries that cannot be read are skipped.
            final List<Path> found = new ArrayList<>();
            // The directory to walk comes from the standard java.io.tmpdir system property.
            Files.walkFileTree( Paths.get( System.getProperty( "java.io.tmpdir" ) ), new SimpleFileVisitor<Path>() {
                @Override
                public FileVisitResult visitFile( Path file, BasicFileAttributes attrs ) {
                    // Only names that start with s3t- and end with .key match. For example,
                    // s3t-1234.key is collected, while s3t-1234.key.bak and x-s3t-1.key are not.
                    if ( file.toFile().getName().matches( "^s3t-.*\\.key$" ) )
                        found.add( file );
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult visitFileFailed( Path file, IOException exc ) {
                    // Returning CONTINUE keeps one unreadable entry from aborting the whole walk.
                    return FileVisitResult.CONTINUE;
                }
            } );
            // Each file has its own try block, so a failure on one file does not stop the others
            // from being processed.
            for( Object p: found.toArray() ) {
                try {
                    final Path path = (Path) p;
                    try {
                        // The file is first passed to FileNames.wipe. The delete below still runs
                        // if that call throws.
                        FileNames.wipe( path );
                    } catch( Exception ignore ) {
                    }
                    // A failed delete is ignored. The file stays on disk and matches again on the
                    // next call.
                    Files.delete( path );
                } catch( Exception ignore ) {
                }
            }
        } catch( Exception ignore ) {
        }
    }

    @Override
    public ConnectionManager getConnectionManager() {
        return connectionManager;
    }

    @Override
    public SqlConnectionManager getSqlConnectionManager() {
        return sqlConnectionManager;
    }

    @Override
    public MongoRoleManager getRoleManager() {
        return roleManager;
    }

    // ---------------------------------------------------------------------------------------
    // Connect
    // ---------------------------------------------------------------------------------------

    private void showConnection( MongoConnection c, boolean fromExternalRequest ) {
        // The node is added or selected first, and then the window's closeAllTabs runs. Every path
        // in this controller that shows a connection comes through here, because addConnectionNode
        // has no other caller.
        addConnectionNode( c, fromExternalRequest );
        appWindow.closeAllTabs();
    }

    @Override
    public MongoConnection showConnectDialog( boolean fromExternalRequest ) {

        // The lookup lambda lets the dialog ask whether an ID is already open. It calls
        // findConnectionById, which hops to the UI thread.
        final MongoConnection connection =
                (MongoConnection) connectionManager.openDialog(
                        appWindow.getShell(),
                        uuid -> findConnectionById( (UUID) uuid ) );

        // A cancelled dialog gives null, which is returned without touching the tree.
        if ( connection != null )
            showConnection( connection, fromExternalRequest );

        return connection;
    }

    public void connectFromPicker() {

        // Differs from showConnectDialog only in passing true as the extra dialog argument and in
        // always showing the result as an external request.
        final MongoConnection connection =
                (MongoConnection) connectionManager.openDialog(
                        appWindow.getShell(),
                        uuid -> findConnectionById( (UUID) uuid ), true );

        if ( connection != null )
            showConnection( connection, true );
    }

    @Override
    public MongoConnection getOrOpenConnection( UUID serverId, boolean fromExternalRequest ) {
        return getOrConnect( serverId, true, fromExternalRequest );
    }

    /**
     * An already-open connection is returned at once. Otherwise a connect is started and the
     * calling thread waits on its future. Besides the callback that connectAsyncWithFuture
     * attaches, this path calls showConnection itself, synchronously, so the node is in the tree
     * by the time the connection is returned. addConnectionNode reuses an existing node, so the
     * second call selects that node rather than adding another.
     */
    public MongoConnection getOrConnect( UUID serverId, boolean useUi, boolean fromExternalRequest ) {

        final MongoConnection connection =
                findConnectionById( serverId );

        if ( connection != null )
            return connection;

        final ListenableFuture<MongoConnection> listenableFuture =
                connectAsyncWithFuture( serverId, useUi, fromExternalRequest );

        if ( listenableFuture != null ) {
            try {
                // get() blocks until the connect completes. A null result means nothing was
                // connected, and null is returned without touching the tree.
                MongoConnection connected = listenableFuture.get();
                if ( connected != null ) {
                    SwtHelper.runSyncOnDefaultDisplay( () -> showConnection( connected, fromExternalRequest ) );
                }
                return connected;
            }
            catch( CancellationException|ExecutionException|InterruptedException e ) {
                // Cancellation, failure and interruption are only logged. In each case the caller
                // receives null.
                Logger.error( e );
            }
        }
        return null;
    }


    @Override
    public ListenableFuture connectAsync( UUID serverId, boolean fromExternalRequest ) {
        return connectAsyncWithFuture( serverId, true, fromExternalRequest );
    }

    public ListenableFuture connectAsyncWithFuture(
            UUID       serverId,
            boolean    isInteractive,
            boolean    fromExternalRequest ) {

        final MongoConnection connection =
                findConnectionById( serverId );

        // An open connection is wrapped in an already-completed future. No callback is attached,
        // so the connection is not shown again.
        if ( connection != null )
            return Futures.immediateFuture( connection );

        ListenableFuture<MongoConnection> listenableFuture = null;

        // A non-interactive connect looks up the saved info and connects with a null progress
        // argument. An interactive connect goes through connectFromWelcome with the window's
        // shell.
        if ( ! isInteractive ) {
            final MongoConnectionInfo ci = getConnectionManager().findConnection( serverId );
            listenableFuture = connectionManager.connectWithAction( ci, ConnectionAction.CONNECT, null );
        }
        else {
            listenableFuture = connectionManager.connectFromWelcome(
                    serverId,
                    appWindow.getShell() );
        }

        // Either branch can give null. In that case no callback is attached and null reaches the
        // caller.
        if ( listenableFuture != null ) {
            FutureUtils.addCallback(
                    listenableFuture,
                    (MongoConnection connected) -> {
                        if ( connected != null ) {
                            // The callback runs on whichever thread completes the future. The tree
                            // update is therefore posted asynchronously to the default display
                            // instead of running in place.
                            SwtHelper.runAsyncOnDefaultDisplay( () -> {
                                showConnection( connected, fromExternalRequest );
                            } );
                        }
                    } );
        }
        return listenableFuture;
    }

    @Override
    public MongoConnection connectById( UUID serverId ) {
        // Looks up the saved info by ID and then waits on the same progress-dialog connect that
        // startConnect begins.
        return connectBlocking( connectionManager.findConnection( serverId ) );
    }

    @Override
    public MongoConnection connectBlocking( MongoConnectionInfo connectionInfo ) {
        // No callback is attached here, unlike in connectAsyncWithFuture, so this method does not
        // add the result to the tree.
        ListenableFuture<MongoConnection> future = startConnect( connectionInfo );
        if( future != null ) {
            try {
                // Blocks until the connect is done. Any of the three caught failures is logged and
                // turned into a null result.
                return future.get();
            }
            catch( CancellationException | ExecutionException | InterruptedException e ) {
                Logger.error( e );
            }
        }
        return null;
    }

    @Override
    public ListenableFuture connectAsyncById( UUID serverId ) {
        return startConnect( connectionManager.findConnection( serverId ) );
    }

    @Override
    public ListenableFuture startConnect( MongoConnectionInfo connectionInfo ) {
        // Connects with the CONNECT action and a progress dialog owned by the window's shell. The
        // future is returned as is, with no tree callback.
        return connectionManager.connectWithAction(
                connectionInfo,
                ConnectionAction.CONNECT,
                connectionManager.createProgressDialog( appWindow.getShell() ) );
    }

    @Override
    public void onConnectRequested(
            final MongoConnectionInfo connectionInfo,
            final ConnectionContext progress,
            final DBServerDescription serverDescription,
            final ConnectionAction       action ) {

        // The open-connection lookup happens first. Telemetry and the recent-connections list are
        // still updated before that result is used, so reconnecting to an already-open server
        // still moves it to the front of the recent list.
        MongoConnection connection = findConnectionById( connectionInfo.getId() );

        // Record MRU, and check license for limits
        t3.utils.telemetry.ConnectionLogger.INSTANCE.logConnected( connectionInfo, action );
        trimRecentConnections( connectionInfo );
        // An open connection is only re-selected and shown. No second connection is made.
        if ( connection != null ) {
            showConnection( connection, true );
            return;
        }

        // Preparing and connecting run on a named worker thread so the UI thread stays free. Each
        // UI interaction from this thread goes through Display.syncExec, which blocks the worker
        // until the UI thread has run the code, including any modal dialog it opens.
        new NamedThread( () -> {

            try {
                // prepareConnection receives the shell and may return null. A null result ends the
                // attempt without any message.
                MongoConnectionInfo ci =
                        this.connectionManager.prepareConnection( connectionInfo, appWindow.getShell() );

                if ( ci == null )
                    return;

                // The backend connect receives the caller's progress context and server
                // description unchanged.
                MongoConnection c2 = connectionManager.getConnectionBackend().connect( ci,
                                progress,
                                serverDescription );

                if ( c2 != null ) {
                    // A connect that succeeded after the user cancelled is closed again instead of
                    // being shown. Only a failure of that close is reported to the user.
                    if ( progress.isCancelled() ) {
                        try {
                            c2.close();
                        } catch( Throwable t ) {
                            Display.getDefault().syncExec( () -> {
                                MessageDialogs.showException( appWindow.getShell(),
                                        "Error Closing Cancelled Connection",
                                        t );
                            } );
                        }
                    } else {
                        // A successful, uncancelled connect is shown as an external request.
                        Display.getDefault().syncExec( () -> {
                            showConnection( c2, true );
                        } );
                    }
                }
            }
            catch( ConnectionException ce ) {
                // If the attempt was cancelled, the error is only logged at debug level. Otherwise
                // the ConnectionException message is shown under a fixed title that mentions a
                // replica member.
                if ( progress.isCancelled() ) {
                    Logger.debug( ce );
                }
                else {
                    Display.getDefault().syncExec( () -> {
                        MessageDialogs.showError(
                                appWindow.getShell(),
                                "Error Connecting to Replica Member",
                                ce.getMessage() );
                    } );
                }
            }
            catch( Throwable t ) {
                // Every other Throwable follows the same cancelled-or-not rule but is shown
                // through showException with a generic title.
                if ( progress.isCancelled() ) {
                    Logger.debug( t );
                }
                else {
                    Display.getDefault().syncExec( () -> {
                        MessageDialogs.showException( appWindow.getShell(),
                                "Error Connecting",
                                t );
                    } );
                }
            }
        }, "AppController::connect" ).start();

    }

    /**
     * Rebuilds the recent list with ci first, followed by the earlier entries in their old order,
     * minus nulls and any entry with ci's ID. The license filter and the limit of eight apply
     * after the concat, so ci itself is also dropped if it needs a license that is not held.
     * Example: recent [A, B, C] with ci B gives [B, A, C]. With nine other entries, the result is
     * ci plus the first seven of them.
     */
    private void trimRecentConnections( MongoConnectionInfo ci ) {

        // The store is reached through AppRunner's window controller rather than through this
        // instance's connectionManager field.
        final ConnectionStore connectionStore =
            AppRunner.getAppWindow().getController().getConnectionManager().getConnectionStore();

        // Build MRUs
        connectionStore.setRecentConnections(
            Stream.concat(
                // Always put new connection at the front...
                Stream.of( ci ),
                // ...add all pre-existing connections at the end...
                connectionStore.getRecentConnections().stream().
                    filter( pci -> pci != null ).
                    // ...ensure pre-existing connection is not a duplicate...
                    filter( pci -> !Objects.equals( pci.getId(), ci.getId() ) ) ).

                // ...check license for limits...
                filter( pci -> !pci.requiresLicense() || AppLicense.getLicenseState().isLicensed() ).

                // ...keep at most MRU size...
                limit( 8 ).

                collect( Collectors.toList() ) );
    }

    private void addConnectionNode( final MongoConnection connection, final boolean fromExternalRequest ) {
        // The tree view's findDatabase is asked for an existing node for this connection. Only
        // when it returns null is a new node created, appended, made visible and refreshed, so
        // showing the same connection twice selects the first node instead of adding a duplicate.
        ConnectionNode node = appWindow.getTreeView().findDatabase( connection );
        if ( node == null ) {
            node = ConnectionNode.create( connection );
            connectionNodes.add( node );
            appWindow.setTreeVisible( fromExternalRequest );
            appWindow.getTreeView().refresh();

            // This runs only for a newly added node, and only when the state manager reports
            // persistent state. The window then releases tabs for this host.
            if (StateManager.getInstance().isPersistent()) appWindow.releaseTabsForHost(connection);
        }
        // Selection happens on both paths, whether the node is new or existing.
        appWindow.selectTreeItem( node, fromExternalRequest );
    }

    @Override
    public void disconnect( final MongoConnection connection ) {
        // The position is looked up first because removal is by index. A connection that no node
        // holds by reference stops here, with nothing logged or closed.
        final int pos = indexOfConnection( connection );
        if ( pos < 0 ) return;

        // Record the disconnect
        t3.utils.telemetry.ConnectionLogger.INSTANCE.logDisconnected( connection.getConnectionInfo() );

        // Close the connection's tabs, and only then drop the connection
        if ( appWindow.closeTabsFor( connection ) ) {
            // Reached only when closeTabsFor returned true. Otherwise the node stays in the list
            // and the connection stays open.
            connectionNodes.remove( pos );
            Logger.debug( "Closing " + connection.getConnectionInfo().getName() );

            // Disconnect in the background
            this.backgroundExecutor.submit( () -> {
                // This will execute in the BackgroundExecutor
                connectionManager.closeConnection( connection );
            } );

            // The close was handed to the background pool above, so the tree is made visible again
            // without waiting for the server to disconnect.
            appWindow.setTreeVisible( true );
        }
    }

    /**
     * Compares each node's connection server ID with serverId and skips nodes without a
     * connection. Every match is refreshed, so several open connections to one server are all
     * reloaded. serverId must not be null, because equals is called on it.
     */
    public void refreshTreeById( UUID serverId ) {
        final int    connectionChildCount = connectionNodes.size();
        for ( int i = 0; i < connectionChildCount; i++ ) {
            final ConnectionNode node = (ConnectionNode)connectionNodes.get( i );
            if ( node.getConnection() != null && serverId.equals( node.getConnection().getServerId() ) ) {
                refreshTree( node.getConnection(), null );
            }
        }
    }

    @Override
    public void refreshTree( final MongoConnection connection, final Object expanded ) {

        // A disposed shell means the window is gone, and the tree widgets read below can no longer
        // be used.
        if ( appWindow.getShell().isDisposed() )
            return;

        MongoConnection.interruptUpdater();

        // Now gather the paths to expanded tree nodes.
        // This will give us a hint of want nodes to reload.
        Object element = ( expanded instanceof IndexNode ) ?
            ((IndexNode)expanded).getParentElement() : expanded;

        // An IndexNode was replaced above by its parent element, so the refresh targets the node
        // that contains the index. Only expanded paths rooted at this connection's node, compared
        // by reference, are kept, and each one becomes a dotted name.
        final TreePath[] expandedTreePaths = appWindow.getTreeView().getViewer().getExpandedTreePaths();
        final HashSet expandedNodeNames = new HashSet();
        for ( int i = 0, n = expandedTreePaths.length; i < n; i++ ) {
            final TreePath path = expandedTreePaths[i];
            if ( path.getFirstSegment() instanceof ConnectionNode &&
                    ((ConnectionNode)path.getFirstSegment()).getConnection() == connection ) {

                // Join the segments below the connection node with dots
                StringBuilder sb = new StringBuilder();
                // Segments after the connection node are joined with dots using each segment's
                // toString. For example, the path [connection node, shop, orders] becomes
                // shop.orders.
                for ( int k = 1, s = path.getSegmentCount(); k < s; k++ ) {
                    if ( k > 1 ) sb.append( '.' );
                    sb.append( path.getSegment( k ).toString() );
                }
                final String nodeName = sb.toString();
                // A path that holds only the connection node produces an empty string, which is
                // not added.
                if ( ! nodeName.isEmpty() ) {
                    expandedNodeNames.add( nodeName );
                }
            }
        }

        // For a collection element, that single collection is refreshed in the tree view right
        // away, before the whole-connection refresh starts.
        if ( element instanceof CollectionNode ) {
            final CollectionNode gridFsNode = ((CollectionNode)element);
            // After this, the connection refresh receives the collected names and the element
            // through TreeRefreshHandler.
            appWindow.getTreeView().refreshCollection(gridFsNode.getDatabaseName(), gridFsNode.getName());
        }

        // Now refresh the tree
        connectionManager.refreshConnection( connection,
                appWindow.newConnectionProgressDialog(),
                // Pass the element to refresh
                new TreeRefreshHandler( this, expandedNodeNames, element ) );
    }

    public SqlConnection chooseSqlConnection() {
        // The dialog result is cast to SqlConnection. The overload below also passes the transfer
        // mode to the dialog.
        return (SqlConnection) getSqlConnectionManager().openDialog( appWindow.getShell() );
    }

    public SqlConnection chooseSqlConnection( TransferMode transferMode ) {
        return (SqlConnection)getSqlConnectionManager().openDialog( appWindow.getShell(), transferMode );
    }

    @Override
    public void cancelTask( DocumentChange change ) {
        if ( change == null ) return; // an op without an owner has no task to cancel
        // A future registered for this change is cancelled with interruption allowed. The change
        // is unregistered from the documents editor whether or not a future was found.
        final t3.utils.concurrent.TaskRegistry.Entry entry = t3.utils.concurrent.TaskRegistry.get( change );
        if ( entry != null && entry.future != null )
            entry.future.cancel( true );
        this.documentViewModel.unregister( change );
    }

    @Override
    public void unregisterAllTasks() {
        this.documentViewModel.unregisterAll();
    }

    @Override
    public void attachShell( Shell parent ) {
        // Delegates to the window, which opens an index tab under the given parent shell.
        appWindow.openIndexTab( parent );
    }

    @Override
    public DocumentRenderer createDefaultRenderer() {
        // Returns a new DocumentFactory every time. getRenderer goes through this method.
        return new DocumentFactory();
    }

    @Override
    public void applyDateDisplayTimeZone() {
        // Both static setters receive the same zone from the current properties, so rendered dates
        // and parsed dates agree. The change is global and affects only output produced after this
        // call.
        DocumentFactory.setTimeZone( AppProperties.getInstance().getDateDisplayTimeZone() );
        t3.utils.json.DateParser.setZone( AppProperties.getInstance().getDateDisplayTimeZone() );
    }

    @Override
    public MongoDocsEditor getDocumentViewModel() {
        return this.documentViewModel;
    }

    @Override
    public OpController getOpController() {
        return this.opController;
    }

    @Override
    public ConnectionTaskFactory getConnectionTaskFactory() {
        return connectionTaskFactory;
    }

    // ---------------------------------------------------------------------------------------
    // Collections
    // ---------------------------------------------------------------------------------------

    /**
     * Clear multiple collections. These should be on the same connection.
     *
     * @param collections the collections to clear.
     */
    @Override
    public void clearCollections( List collections ) {

        // A null or empty list returns before any dialog is shown.
        if ( collections == null || collections.isEmpty() )
            return;

        // The first item's connection is used for the whole list, and every item is cast to
        // CollectionNode. A list that mixes connections is confirmed and cleared using the first
        // connection's description.
        final MongoConnection connection = ((CollectionNode)collections.get( 0 )).getConnection();
        // A missing connection is reported as a warning and nothing is cleared.
        if ( connection == null ) {
            MessageDialogs.showWarning(
                    appWindow.getShell(),
                    "Clear Collection",
                    "No connection found" );
            return;
        }

        // Warn, and confirm
        if ( collections.size() == 1 ) {
            // Index 0 is the Clear Collection button. Any other return value, Cancel included,
            // aborts.
            if ( MessageDialogs.open(
                    appWindow.getShell(),
                    "Clear Collection",
                    "Clear collection\n"+
                            ((CollectionNode)collections.get( 0 )).getDatabaseName() + "." +
                            ((CollectionNode)collections.get( 0 )).getName() +
                            "\non\n" + connection.describe() +
                            " ?\n\n" +
                    "This operation will remove all documents in the collection, though existing index definitions will be preserved. It cannot be undone.",
                    MessageDialog.QUESTION,
                    new String[]{ "&Clear Collection", "&Cancel" }, 0 ) != 0 )
                return;
        }
        else {
            // For several collections the prompt gives only a count, not the individual names.
            if ( MessageDialogs.open(
                    appWindow.getShell(),
                    "Clear Collections",
                    "Clear " + collections.size() + " collections\non\n"
                            + connection.describe()
                            + " ?\n\n"  +
                    "This operation will remove all documents in the collection, though existing index definitions will be preserved. It cannot be undone.",
                    MessageDialog.QUESTION,
                    new String[]{ "&Clear Collections", "&Cancel" }, 0 ) != 0 )
                return;
        }

        // Clear in the background, then update UI
        final ArrayList clearedCollections = new ArrayList();
        // The same list object goes to both tasks and is the link between the background clear and
        // the UI update.
        AsyncRunner.run( new EmptyCollectionsTask( this, collections, clearedCollections ),
                null,
                new RemoveCollectionsUiTask( this, clearedCollections ) );
    }

    /**
     * Remove collections from database and collection tree nodes.
     * */

    @Override
    public void dropCollections( List collections ) {
        if ( collections == null || collections.isEmpty() ) return;

        // The wording comes from the first item only. A CollectionNode gives "collection" and
        // anything else gives "view", so a mixed list uses the first item's word for every item.
        final String friendlyNameSingle = ( collections.get( 0 ) instanceof CollectionNode )?
                "collection" : "view";

        // Items are treated as CollectionItemNode, and the first item's connection stands for the
        // whole list.
        final MongoConnection connection =
                ((CollectionItemNode)collections.get( 0 )).getConnection();

        if ( connection == null ) {
            MessageDialogs.showWarning(
                    appWindow.getShell(),
                    "Drop Collection",
                    "No connection found" );
            return;
        }

        // Warn, and confirm
        if ( collections.size() == 1 ) {
            // The single-item prompt names database and collection. Button 0 confirms, and any
            // other result aborts.
            if ( MessageDialogs.open(
                    appWindow.getShell(),
                    "Drop " + TextUtils.capitalize( friendlyNameSingle ),
                    "Drop " + friendlyNameSingle + "\n" +
                            ((CollectionItemNode)collections.get( 0 )).getDatabaseName() + "." +
                            ((CollectionItemNode)collections.get( 0 )).getName() +
                            "\non\n" + connection.describe() +
                            " ?\n\n" +
                            "This operation will remove all documents in the collection, though existing index definitions will be preserved. It cannot be undone.",
                    MessageDialog.QUESTION,
                    new String[]{ "&Drop " + TextUtils.capitalize( friendlyNameSingle ), "&Cancel" }, 0 ) != 0 )
                return;
        }
        else {
            // The multi-item prompt shows a count and the pluralized word. Button 0 confirms, and
            // any other result aborts.
            if ( MessageDialogs.open(
                    appWindow.getShell(),
                    "Drop " + TextUtils.capitalize( friendlyNameSingle ),
                    "Drop " + collections.size() + " " +
                            TextUtils.pluralize( friendlyNameSingle ) +
                            "\non\n"       + connection.describe() +
                            " ?\n\n" +
                            "This operation will remove all documents in the collection, though existing index definitions will be preserved. It cannot be undone.",
                    MessageDialog.QUESTION,
                    new String[]{ "&Drop " + TextUtils.pluralize( friendlyNameSingle ), "&Cancel" }, 0 ) != 0 )
                return;
        }

        // Drop in the background, then update UI
        dropCollectionsInBackground( collections );
    }

    /**
     * Collects the distinct database names of the given nodes and refreshes each database once,
     * always on the first node's connection. Example: shop.orders, shop.items and logs.events
     * produce two refreshes, one for shop and one for logs.
     */
    final void invalidateCollections( List collections ) {

        if( collections == null || collections.isEmpty() )
            return;

        final Set collectionNames = new HashSet();
        collections.forEach(
                ( Consumer<CollectionItemNode> ) collectionNode -> collectionNames.add( collectionNode.getDatabaseName() ) );

        collectionNames.forEach(
                ( Consumer<String> ) collectionName -> appWindow.refreshDatabase(
                        ((CollectionItemNode)collections.get( 0 )).getConnection(),
                        collectionName ) );
    }

    /**
     * Actual dropping of collections which can also happen in background.
     * */
    @Override
    public void dropCollectionsInBackground(List dropCollections){
        // No confirmation is asked here. dropCollections confirms first, but a direct caller of
        // this method skips the dialog.
        final ArrayList droppedCollections = new ArrayList();
        AsyncRunner.run( new DropCollectionsTask( this, dropCollections, droppedCollections ),
                                 null,
                                 new RemoveDroppedCollectionsUiTask( this, droppedCollections ) );
    }

    // ---------------------------------------------------------------------------------------
    // Indices
    // ---------------------------------------------------------------------------------------

    /**
     * Drop multiple collection indices.
     *
     * @param indices the indices to drop.
     */
    @Override
    public void dropIndexes( final List indices ) {
        if ( indices == null || indices.isEmpty()  )
            return;

        // Warn, and confirm

        if( indices.size() == 1 ) {
            // A single index is named in the prompt, while several are only counted. Button 0
            // confirms, and any other result aborts.
            if( MessageDialogs.open( appWindow.getShell(),
                    "Drop Index",
                    "Drop index " +
                            ((IndexNode)indices.get( 0 )).getName() + " ?\n\n" +
                            "This operation cannot be undone.",
                    MessageDialog.QUESTION,
                    new String[]{ "&Drop Index", "&Cancel" }, 0 ) != 0 )
                return;
        }
        else {
            if( MessageDialogs.open( appWindow.getShell(),
                    "Drop Indices",
                    "Drop " + indices.size()  + " indices?\n\n" +
                            "This operation cannot be undone.",
                    MessageDialog.QUESTION,
                    new String[]{ "&Drop Indices", "&Cancel" }, 0 ) != 0 )
                return;
        }

        // Drop indices in the background, then inform the UI about
        // successful operations
        final ArrayList droppedIndices = new ArrayList();
        // droppedIndices is handed to both tasks as the link between the background drop and the
        // UI update.
        AsyncRunner.run( new DropIndexesTask( this, indices, droppedIndices), null, new RemoveIndexesUiTask( this, droppedIndices ) );
    }

    /**
     * Matches nodes by connection info ID, not by reference as indexOfConnection does. The loop
     * stops at the first node with that ID even if the database or collection is missing there, so
     * later nodes with the same ID are never searched. Null means not found.
     */
    final CollectionNode findCollection( MongoConnection connection, String dbName, String collName ) {

        for ( Iterator iter = connectionNodes.iterator(); iter.hasNext(); ) {

            final ConnectionNode connectionNode = (ConnectionNode)iter.next();

            if ( ! connectionNode.getConnection().getConnectionInfo().getId().equals(
                     connection.getConnectionInfo().getId() ) )
                continue;

            final DatabaseNode  dbNode = connectionNode.findDatabase( dbName );
            if ( dbNode != null ) {
                final CollectionNode collNode = dbNode.getCollection( collName );
                if ( collNode != null )
                    return collNode;
            }
            break;
        }
        return null;
    }

    /**
     * Create an index on a collection.
     *
     * @param connection the connection to use.
     * @param dbName the name of the database to create the index on.
     * @param collName the name of the collection to create the index on.
     * @param indexDefinitionField the definition of the index to create.
     * @param completeResult receives an exception if the index options are invalid.
     */
    @Override
    public void createIndex(
            MongoConnection         connection,
            String dbName,
            String              collName,
            IndexDefinition indexDefinitionField,
            boolean isUnique,
            String originalIfReplace,
            Function onComplete,
            final Consumer                  completeResult )
    {
        final Document indexKeys;
        final IndexOptions indexOptions;
        // The key conversion sits outside the try, so a failure there propagates to the caller.
        // Only errors from option conversion are caught.
        indexKeys = BsonConverter.toDocument( indexDefinitionField.getDocFields() );
        try {
            indexOptions  = indexDefinitionField.toIndexOptions();
        }
        catch (Throwable e) {
            // Any Throwable from toIndexOptions reaches completeResult as an IllegalStateException
            // with a generic message, and no background task starts. The caller learns of the
            // problem through the consumer, not through an exception.
            completeResult.accept( new IllegalStateException("The input provided contains invalid parameters. Please make sure you have entered valid parameters"));
            return;
        }

        createIndexAsync(
                connection,
                dbName,
                collName,
                indexKeys,
                indexOptions,
                isUnique,
                originalIfReplace,
                onComplete,
                completeResult );
    }

    private void createIndexAsync(
            final MongoConnection         connection,
            final String              dbName,
            final String              collName,
            final Document          indexKeys,
            final IndexOptions              indexOptions,
            final boolean               isUnique,
            final String              originalIfReplace,
            final Function onComplete,
            final Consumer completionResult )
    {
        // An unnamed index gets a name derived from its keys, so the lookup task has a name to
        // search for after creation.
        if ( indexOptions.getName() == null ) {
            indexOptions.name( DocumentConverter.toIndexName( indexKeys ) );
        }

        final String newIndexName = indexOptions.getName();
        // This one-element array acts as a mutable boolean that is shared by the create task and
        // the lookup task. Both receive the same array object.
        final boolean[] createFinished = new boolean[]{ false };
        AsyncRunner.run(
                new CreateIndexTask(
                        this,
                        connection,
                        dbName,
                        collName,
                        isUnique,
                        originalIfReplace,
                        createFinished,
                        indexKeys,
                        indexOptions,
                        newIndexName ),

                null,
                new IndexLookupTask(
                        this,
                        connection,
                        dbName,
                        collName,
                        createFinished,
                        originalIfReplace,
                        newIndexName,
                        onComplete,
                        completionResult ) );
    }

    /**
     * Loads an index definition in the background and hands it to the given function.
     *
     * @param connection the connection to use.
     * @param dbName the database name.
     * @param collName the collection name.
     * @param callback the handler that gets invoked when the definition has been loaded.
     */
    @Override
    public void fetchIndexDefinition(MongoConnection connection, String dbName, String collName, String docId, Function callback) {
        // Same holder pattern: the fetch task and the show task share this one-slot array, and the
        // show task also receives the callback.
        IndexDefinition[] indexDefinition = new IndexDefinition[1];

        AsyncRunner.run(
                new FetchIndexInfoTask(
                        this,
                        indexDefinition,
                        connection,
                        dbName,
                        collName,
                        docId ),
                null,
                new ShowIndexInfoTask(
                        this,
                        indexDefinition,
                        callback  ) );
    }

    // ---------------------------------------------------------------------------------------
    // JSON parsing
    // ---------------------------------------------------------------------------------------

    @Override
    public RootDocument parseDocument( String rawText ) throws DocumentParseException {
        // Delegates to the shared parser with its flag set to true. applyCollectionOptions calls
        // the same method with false.
        return jsonParser.parseDocument( rawText, true );
    }

    // ---------------------------------------------------------------------------------------
    // Collections
    // ---------------------------------------------------------------------------------------

    /**
     * Rename a collection. The user is warned that sharded collections cannot be renamed.
     *
     * @param gridFsNode the node of a collection.
     */
    @Override
    public void renameCollection( CollectionNode gridFsNode ) {
        if ( gridFsNode == null )
            return;

        // Each missing piece is reported through showCollectionError, and the method returns
        // before any dialog is shown.
        final DatabaseNode dbNode = gridFsNode.getDatabase();
        if ( dbNode == null ) {
            appWindow.showCollectionError( new Exception( "Couldn't determine database of this collection" ) );
            return;
        }

        final MongoConnection connection = gridFsNode.getConnection();
        if ( connection == null ) {
            appWindow.showCollectionError( new Exception( "Currently not connected" ) );
            return;
        }
        final String msg = "Rename collection\n" +
                gridFsNode.getDatabaseName() + "." + gridFsNode.getName() +
                "\non\n" + connection.describe() +
                " ?\n\n" +
                "Warning:\nYou cannot use renaming with sharded collections.\n\n" +
                "Warning:\nThis operation obtains a global write lock and\nwill block " +
                "other operations until it has completed.\n";

        // The dialog starts with the current name and has no validator, so any text, including
        // empty text, is accepted at this step.
        final InputDialog dlgIn = new InputDialog(
                appWindow.getShell(),
                "Rename Collection",
                msg,
                gridFsNode.getName(),
                null );

        if ( dlgIn.open() != Dialog.OK )
            return;

        // The entered name goes to the background rename task. The done task receives the same
        // node, name, connection and database node to update the tree.
        final String newCollectionName = dlgIn.getValue();

        // Rename in the background, then update UI
        AsyncRunner.run( new RenameCollectionTask(
                        this,
                        connection,
                        dbNode,
                        gridFsNode,
                        newCollectionName ),

                null,
                new RenameCollectionDoneTask(
                        this,
                        gridFsNode,
                        newCollectionName,
                        connection,
                        dbNode ) );

    }

    /**
     * Renames a view by checking for a name clash on the database node and then running
     * RecreateCollectionTask.
     */
    @Override
    public void renameView( ViewNode schemaNode ) {

        if ( schemaNode == null )
            return;

        final DatabaseNode dbNode = schemaNode.getDatabase();
        if ( dbNode == null ) {
            appWindow.showCollectionError( new Exception( "Couldn't determine database of this view" ) );
            return;
        }

        final MongoConnection connection = schemaNode.getConnection();
        if ( connection == null ) {
            appWindow.showCollectionError( new Exception( "Currently not connected" ) );
            return;
        }

        final InputDialog dialog = new InputDialog(
                appWindow.getShell(),
                "Rename View",
                "Rename view '" + dbNode.getName() + "." + schemaNode.getName() + "' to:",
                schemaNode.getName(),
                null );

        if ( dialog.open() != Dialog.OK )
            return;

        final String newName = dialog.getValue();

        // The database node's getFunction lookup decides whether the new name is already taken. A
        // non-null result stops with an error before any background work starts.
        if ( dbNode.getFunction( newName ) != null ) {
            appWindow.showCollectionError( new Exception( "A view with the name '" + newName + "' already exists." ) );
            return;
        }

        // RecreateCollectionTask does the server work, and RenameCollectionUiTask then receives
        // the view node and the new name.
        AsyncRunner.run( new RecreateCollectionTask(
                            this,
                            connection,
                            dbNode,
                            schemaNode,
                        newName ),

            null,
            new RenameCollectionUiTask(
                    this,
                    schemaNode,
                    newName ) );
    }

    private static void applyCollectionOptions(
            final CreateCollectionOptions collectionOptions,
            final String storageEngineOptions,
            final boolean isCapped,
            final boolean isAutoIndex,
            final long sizeInBytes,
            final long maxDocuments ) throws DocumentParseException {

        // The capped flag is always set, even when it is false.
        collectionOptions.capped( isCapped );

        // Size and document limits are applied only to capped collections and only when positive.
        // For example, capped true with sizeInBytes 0 leaves the size unset, and maxDocuments -1
        // leaves the count unset.
        if ( isCapped ) {
            if ( sizeInBytes > 0 )
                collectionOptions.sizeInBytes( sizeInBytes );
            if ( maxDocuments > 0 )
                collectionOptions.maxDocuments( maxDocuments );
        }
        // autoIndex is set on every call, whatever the other options are.
        collectionOptions.autoIndex( isAutoIndex );

        // Null or empty text is skipped, and text that parses to an empty document, such as {}, is
        // skipped as well. A parse error propagates as DocumentParseException to createCollection,
        // which reports it.
        if ( ! Strings.isNullOrEmpty( storageEngineOptions ) ) {
            final Document storageOpts = BsonConverter.toDocument(
                    new ExtendedJsonParser().parseDocument( storageEngineOptions, false ) );

            if ( ! storageOpts.isEmpty() ) {
                collectionOptions.storageEngineOptions( storageOpts );
            }
        }
    }

    private static void applyValidationOptions(
            final CreateCollectionOptions collectionOptions,
            final ValidatorSettings validator ) {
        // Adds validation only for a non-null settings object whose document is non-empty.
        // Otherwise the options are left without validation.
        if ( validator == null )
            return;

        // The settings document is converted through its JSON form into an org.bson Document.
        final Document validatorDoc = Document.parse( validator.document.toJson() );
        if ( validator.document.isEmpty() )
            return;

        final ValidationOptions v = new ValidationOptions();
        v.validator( validatorDoc );
        // The level and action strings are converted with the driver's fromString helpers.
        v.validationLevel( ValidationLevel.fromString( validator.level ) );
        v.validationAction( ValidationAction.fromString( validator.action ) );

        collectionOptions.validationOptions( v );
    }

    /**
     * Adds a collection to the given database. Validation options are only applied on
     * servers of version 3.2 or later.
     */
    @Override
    public void createCollection(
            DatabaseNode       parent,
            String                   name,
            boolean                  isCapped,
            long                     sizeInBytes,
            int                      maxDocuments,
            boolean                  isAutoIndex,
            boolean                  isUsePowerOf2,
            String                   storageEngineOptions,
            ValidatorSettings validatorSettings,
            Optional                 collationOptions)
    {
        if( parent == null )
            return;

        // The connection comes from the database node's server node. A missing server node or a
        // missing connection is reported, and nothing is created.
        final ConnectionNode connectionNode = parent.getServer();
        if( connectionNode == null ) {
            appWindow.showCollectionError( new Exception( "No connection found" ) );
            return;
        }

        final MongoConnection connection = connectionNode.getConnection();
        if( connection == null ) {
            appWindow.showCollectionError( new Exception( "Currently not connected" ) );
            return;
        }

        final CreateCollectionOptions collectionOptions = new CreateCollectionOptions();
        try {
            applyCollectionOptions(
                    collectionOptions,
                    storageEngineOptions,
                    isCapped,
                    isAutoIndex,
                    sizeInBytes,
                    maxDocuments );
        }
        catch( DocumentParseException e ) {
            // Only a parse failure of the storage engine text is caught here, and it is shown as a
            // generic invalid-configuration error.
            appWindow.showCollectionError( new Exception( "Invalid storage engine configuration." ) );
            return;
        }

        if ( connection.isVersionOrLater( t3.utils.connman.version.ServerVersion.of( 3, 2 ) ) ) {
            applyValidationOptions( collectionOptions, validatorSettings );
        }

        // collationOptions must be a non-null Optional. A present value is treated as a Document
        // and converted to a collation.
        collationOptions.ifPresent( (Consumer<Document>) collationValue -> {
            collectionOptions.collation( DocumentConverter.toCollation( collationValue ) );
        } );

        // The fully prepared options go to the background create task. The UI task receives the
        // parent, the name and the connection.
        AsyncRunner.run(
                new CreateCollectionTask( this, connection, parent, name, collectionOptions ),
                null,
                new AddCollectionUiTask( this, parent, name, connection ) );
    }

    @Override
    public void addGridFsBucket( final DatabaseNode parent ) {
        if ( parent == null )
            return;

        // Each missing piece is reported in an error dialog titled Add GridFS Bucket, and the
        // method returns.
        final ConnectionNode connectionNode = parent.getServer();
        if ( connectionNode == null ) {
            MessageDialogs.showError(
                    appWindow.getShell(),
                    "Add GridFS Bucket",
                    "No connection found" );
            return;
        }

        final MongoConnection connection = connectionNode.getConnection();
        if ( connection == null ) {
            MessageDialogs.showError(
                    appWindow.getShell(),
                    "Add GridFS Bucket",
                    "Currently not connected" );
            return;
        }

        // The dialog starts empty and has no validator, so any text is accepted at this step.
        final InputDialog dialog = new InputDialog(
                appWindow.getShell(),
                "Add GridFS Bucket",
                "Bucket Name",
                "",
                null );

        if ( dialog.open() != Dialog.OK )
            return;

        final String bucketName = dialog.getValue();
        // A bucket counts as existing when either of its two collections is present. For the name
        // images, that means images.chunks or images.files.
        if ( parent.hasCollectionOrView( bucketName + ".chunks" ) ||
             parent.hasCollectionOrView( bucketName + ".files" ) ) {
            MessageDialogs.showError(
                    appWindow.getShell(),
                    "Add GridFS Bucket",
                    "A bucket '" + bucketName + "' already exists!" );
            return;
        }

        // Create the bucket in the background, then update UI
        AsyncRunner.run( new CreateGridFsBucketTask(
                this,
                connection,
                parent,
                bucketName ),

                null,
            new AddGridFsBucketUiTask(
                this,
                parent,
                bucketName,
                connection ) );
    }

    // ---------------------------------------------------------------------------------------
    // Databases
    // ---------------------------------------------------------------------------------------

    @Override
    public void createDatabase( final ConnectionNode node ) {

        if ( node == null ) return;

        final MongoConnection connection = node.getConnection();
        if ( connection == null ) {
            appWindow.showAddDatabaseError( new Exception( "Currently not connected" ) );
            return;
        }

        // Cheap MongoDB database name validation. At best, we dismiss only those
        // names that are clearly impossible. The client or server might still
        // refuse the name after if reaches it.
        //
        String defaultName = "";
        String                         illegalCharMsg = "Illegal Database Name";
        String                         illegalCharHelp =
                "The database name contains illegal characters. " +
                        "MongoDB database names must not contain the following characters:\n\n" +
                        "/\\.\" $*<>:|?";

        // The name list is fetched once before the loop, so the duplicate check uses that
        // snapshot.
        final List dbNames = connection.getDatabaseNames();

        // The dialog reopens after each rejected name, prefilled with the rejected text, until a
        // name passes every check or the user cancels.
        while ( true ) {
            final AddDatabaseDialog dlgIn = new AddDatabaseDialog(
                    appWindow.getShell(),
                    defaultName );

            if ( dlgIn.open() != Dialog.OK )
                return;

            defaultName = dlgIn.getValue();

            // Empty names and names longer than 63 characters are rejected. A 63-character name
            // passes this check.
            if ( Strings.isNullOrEmpty( defaultName ) ||
                 defaultName.length() > 63 ) {
                MessageDialog.openWarning( appWindow.getShell(),
                        "Illegal Database Name",
                        defaultName + "\n\n" +
                        "MongoDB database names must not be empty or longer than 63 characters." );
                continue;
            }
            // For example, my.db is rejected because of its dot, and the dialog reopens showing
            // my.db.
            if ( TextUtils.containsAny( defaultName, "/\\.\" $*<>:|?" ) ) {
                MessageDialog.openWarning(
                        appWindow.getShell(),
                        illegalCharMsg,
                        defaultName + "\n\n" + illegalCharHelp );
                continue;
            }
            // This is plain list membership with String.equals, so it is case-sensitive: Shop and
            // shop count as different names here.
            if ( dbNames.contains( defaultName ) ) {
                MessageDialog.openWarning(
                        appWindow.getShell(),
                        "Duplicate Database Name",
                        "A database with name '" + defaultName + "' already exists." );
                continue;
            }
            break;
        }
        final String databaseName = defaultName;

        // OpenDatabaseTask receives the connection and the name. AddDatabaseUiTask receives the
        // server node to update.
        AsyncRunner.run( new OpenDatabaseTask(
                        this,
                        connection,
                        databaseName ),
                null,
                new AddDatabaseUiTask(
                        this,
                        node,
                        databaseName ) );
    }

    @Override
    public void dropDatabases(List databases) {
        if (databases == null || databases.isEmpty())
            return;

        // The first database's connection stands for the whole list in the prompt.
        final MongoConnection connection = ((DatabaseNode)databases.get( 0 )).getConnection();
        if (connection == null) {
            MessageDialogs.showWarning(
                    appWindow.getShell(),
                    "Drop Databases",
                    "No connection found" );
            return;
        }

        // Warn, and confirm
        if (databases.size() == 1) {
            // Button 0 confirms. Any other result, including Cancel, aborts before any background
            // work starts.
            if (MessageDialogs.open(
                    appWindow.getShell(),
                    "Drop Database",
                    "Drop database\n" +
                            ((DatabaseNode) databases.get(0)).getName() +
                            "\non\n" + connection.describe() +
                            " ?\n\n" +
                            "This operation cannot be undone.",
                    MessageDialog.QUESTION,
                    new String[]{"&Drop Database", "&Cancel"}, 0) != 0)
                return;
        } else {
            if (MessageDialogs.open(
                    appWindow.getShell(),
                    "Drop Databases",
                    "Drop " + databases.size() + " databases\non\n"
                            + connection.describe()
                            + "?\n\n" +
                            "This operation cannot be undone.",
                    MessageDialog.QUESTION,
                    new String[]{"&Drop Databases", "&Cancel"}, 0) != 0)
                return;
        }


        // droppedDbs is shared with the UI task, which also receives the full requested list.
        final ArrayList droppedDbs = new ArrayList();
        AsyncRunner.run( new DropDatabasesTask(
                this,
                databases,
                droppedDbs ),
                null,
                new RefreshDatabasesUiTask(
                        this,
                        droppedDbs,
                        databases ) );
    }

    // ---------------------------------------------------------------------------------------
    // GridFS
    // ---------------------------------------------------------------------------------------

    @Override
    public boolean findFilesByName( MongoConnection connection, String db, String name, FileListView fv, String searchText, int limit, int start, FileField fileField, int fileType ) {
        // Each GridFS method in this block passes its arguments unchanged to the matching
        // GridFSViewController call and returns that call's result.
        return gridFsController.findByName( connection, db, name, fv, searchText,  limit, start, fileField, fileType );
    }

    @Override
    public boolean findFilesById( MongoConnection connection, String db, String name, FileListView fv, String searchText, int limit, int start, FileField fileField, int fileType ) {
        return gridFsController.findById( connection, db, name, fv, searchText,  limit, start, fileField, fileType );
    }

    @Override
    public boolean findFilesByUploadDate( MongoConnection connection, String db, String name, FileListView fv, String term, boolean isVersion, int limit, int start, FileField fileField, int fileType ) {
        return gridFsController.findByUploadDate( connection, db, name, fv, term, isVersion, limit, start, fileField, fileType );
    }

    @Override
    public boolean findFilesBySize( MongoConnection connection, String db, String name, FileListView fv, String searchText, boolean isChunk, int limit, int start, FileField fileField, int fileType ) {
        return gridFsController.findBySize( connection, db, name, fv, searchText,  isChunk, limit, start, fileField, fileType );
    }

    @Override
    public boolean findFilesByContentType( MongoConnection connection, String db, String name, FileListView fv, String searchText, int limit, int start, FileField fileField, int fileType ) {
        return gridFsController.findByContentType( connection, db, name, fv, searchText,  limit, start, fileField, fileType );
    }

    @Override
    public boolean findFilesByMd5( MongoConnection connection, String db, String name, FileListView fv, String searchText, int limit, int start, FileField fileField, int fileType ) {
        return gridFsController.findByMd5( connection, db, name, fv, searchText,  limit, start, fileField, fileType );
    }

    @Override
    public void downloadFiles( MongoConnection connection, String db, String name, FileListView fv, List fileNames, String searchText ) {
        // Forwards to writeOutFiles, which has a different name from this method.
        gridFsController.writeOutFiles( connection, db, name, fv, fileNames, searchText );
    }

    @Override
    public void deleteFiles( MongoConnection connection, String db, String name, FileListView fv, List fileNames ) {
        // Forwards to removeFiles, which has a different name from this method.
        gridFsController.removeFiles( connection, db, name, fv, fileNames );
    }

    @Override
    public void uploadFiles( MongoConnection connection, String db, String name, FileListView fv, List fileNames, boolean isRecycle, boolean isDelete ) {
        gridFsController.uploadFiles( connection, db, name, fv, fileNames, isRecycle, isDelete );
    }

    @Override
    public void openFile( MongoConnection connection, String db, String name, FileListView fv, GridFsFileInfo fileInfo ) {
        gridFsController.openFile( connection, db, name, fv, fileInfo );
    }

    @Override
    public void renameFile( MongoConnection connection, String db, String name, FileListView fv, GridFsFileInfo fileInfo, String searchText ) {
        gridFsController.renameFile( connection, db, name, fv, fileInfo, searchText );
    }

    @Override
    public boolean updateFileMetadata( MongoConnection connection, String db, String name, FileListView fv, GridFsFileInfo fr, String searchText ) {
        // Forwards to updateMetadata and returns its boolean unchanged.
        return gridFsController.updateMetadata( connection, db, name, fv, fr, searchText );
    }

    @Override
    public void cancelFileOperation( FileListView fv ) {
        // Forwards to cancelOperation for the given view.
        gridFsController.cancelOperation( fv );
    }

    // ---------------------------------------------------------------------------------------
    // Connections
    // ---------------------------------------------------------------------------------------

    @Override
    public void reloadConnections() {
        // Only connections reported as connected are refreshed, one refreshTree call each.
        for ( Object c : getOpenConnections() )
            refreshTree( (MongoConnection) c, null );
    }

    @Override
    public Collection getOpenConnections() {
        // Builds a new list on each call. Nodes without a connection, or whose connection is not
        // connected, are left out.
        final List open = new ArrayList();
        for ( Object node : connectionNodes ) {
            final MongoConnection conn = ((ConnectionNode) node).getConnection();
            if ( conn != null && conn.isConnected() )
                open.add( conn );
        }
        return open;
    }

    @Override
    public RestrictionState getRestrictionState() {
        return connectionManager.getRestrictionState();
    }

    public void dispose() {
        // Disconnect connections asynchronously.

        for ( Iterator iter = connectionNodes.iterator(); iter.hasNext(); ) {
            // Each connected connection gets a close task on the background pool. The nodes
            // themselves stay in the list.
            final MongoConnection conn = ((ConnectionNode)iter.next()).getConnection();
            if ( null != conn && conn.isConnected() ) {
                this.backgroundExecutor.submit( () -> {
                    // This will execute in the BackgroundExecutor
                    connectionManager.closeConnection( conn );
                } );
            }
        }

        // Just proceed without connection cleanup, if it should
        // take longer than five seconds.

        this.backgroundExecutor.shutdown();
        try {
            // shutdown lets the submitted closes finish but accepts no new tasks. The wait for
            // them is capped at five seconds.
            if ( !this.backgroundExecutor.awaitTermination( 5, TimeUnit.SECONDS ) ) {
                Logger.debug( "Could not finish closing connections in time, moving on." );
            }
        } catch ( InterruptedException e ) {
            // An interrupt during the wait is logged, and the method moves on to the forced
            // shutdown.
            Logger.warn( e, "An error occurred while trying to close all connections." );
        }

        // shutdownNow returns the closes that never started. Only their count is logged.
        Logger.debug( "Remaining disconnect requests: " + this.backgroundExecutor.shutdownNow().size() );

        // Resource cleanup runs last, after the connection closes have finished or timed out.
        ResourceCleaner.shutdownAll();
    }

    @Override
    public DBRef resolveDbRef( DocumentField documentField ) {
        // A non-DBRef field gives null; callers ask only for DBREF fields.
        DBRef dbRef = null;
        // The field type and the runtime class of the value must both match. A DBREF field whose
        // value is not a DBRef instance also gives null.
        if ( documentField.getFieldType() != FieldType.DBREF )
            return dbRef;
        if ( !( documentField.getValue() instanceof DBRef ) )
            return dbRef;

        dbRef = (DBRef)documentField.getValue();
        return dbRef;
    }

    @Override
    public void loadValidatorSettings(MongoConnection connection, String databaseName, String collectionName, Function onComplete) {

        // res starts empty, and the same object goes to both tasks. The UI task also receives
        // onComplete.
        final ValidatorSettings res = new ValidatorSettings();
        AsyncRunner.run( new ReadCollectionOptionsTask(
                        this,
                        connection,
                        databaseName,
                        collectionName,
                        res ),

                null,
                new ApplyCollectionOptionsUiTask(
                        this,
                        res,
                        onComplete ) );
    }

    @Override
    public void saveValidatorSettings(MongoConnection connection, String databaseName, String collectionName, ValidatorSettings settings, Consumer completionResult) {
        // No result object is shared here. The settings go to the modify task, and only
        // completionResult goes to the UI task.
        AsyncRunner.run( new ModifyCollectionOptionsTask(
                        this,
                        connection,
                        databaseName,
                        collectionName,
                        settings ),

                null,
                new ConsumeResultUiTask(
                        this,
                        completionResult ) );
    }

    static boolean isErrorResponse( Document response ) {
        // A response counts as an error when it has no ok key or when ok is not 1.0. For example,
        // {ok: 1.0} gives false, while {ok: 0.0} and {} both give true.
        return ( ! response.containsKey( "ok" ) ) || response.getDouble( "ok" ).doubleValue() != 1.0d;
    }
}
