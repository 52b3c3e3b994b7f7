/*
 * Singleton that owns the saved and recent connection lists and turns a stored connection into a
 * live MongoDB connection. Most connect entry points run prepareConnection first, which prompts on
 * the UI thread for missing SSH, database or client-certificate secrets and returns null on
 * cancel. The connect then runs on a new thread or through submitCallable, and results reach
 * callers through Display.asyncExec callbacks or a returned future. connectOrRefresh stamps
 * lastConnected in both stored lists after a successful connect. The license decides, through
 * prepareConnections and the limiter, which connections are visible.
 */
package app.utils.connman;

import com.google.common.base.Strings;
import com.google.common.util.concurrent.ListenableFuture;
import com.mongodb.connection.ClusterConnectionMode;

import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.common.license.License;
import t3.eldanex.actions.AppWindow;
import t3.utils.AppLicense;
import t3.utils.Feature;
import t3.utils.NamedThread;
import t3.utils.appprops.AppProperties;
import t3.utils.connman.model.DBServerDescription;
import t3.utils.connman.mongo.MongoConnector;
import t3.utils.connman.session.SessionState;
import t3.utils.connman.storage.AbstractConnectionStore;
import t3.utils.connman.storage.ConnectionStore;
import t3.utils.features.AppFeatures;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.SecretInputDialog;
import t3.utils.keystore.SslSettingsChange;
import t3.utils.online.client.OnlineClient;
import t3.utils.online.probe.ConnectionTestFactory;

public final class ConnectionManager
extends ConnectionManagerModel
implements ConnectionLookup
{
	/**
	 * Bound on recent connections: rememberRecentConnection trims to it counting only
	 * license-visible entries, and getRecentConnections caps its result at it.
	 */
	public static final int MAX_RECENT = 8;

	private static ConnectionManager instance;

	protected final MongoConnector connectionBackend;

	private SessionState sessionState;

	/**
	 * Set by createDialog or selectConnection and cleared by releaseDialog; the edit and
	 * new-connection dialogs read their group list from it, so it must be set when they run.
	 */
	private ConnectionManagerDialog connectionDialog = null;

	private final ConnectionStore connectionStore = new ConnectionStore(false);

	/**
	 * Built from the license and the license-filtered stored connections, and given the new
	 * license state whenever the license observer fires.
	 */
	private final LicensedConnectionLimiter _connectionTree;

	private ConnectionManager()
	{
		this.connectionBackend = MongoConnector.getInstance();
		this.sessionState = new SessionState();
		
		// Manually establish the link between ConnectionLogger and ConnectionManager
		t3.utils.telemetry.ConnectionLogger.INSTANCE.setConnectionManager(this);		
		
		ColorPreferenceStore.retainKeys(getConnectionStore().loadConnections().stream()
				.map(ConnectionNode::peekColorStoreId).collect(Collectors.toSet()));
				
		License license = AppLicense.getLicenseState();
		// The limiter sees only connections the current license allows, because prepareConnections
		// drops external-auth entries when external auth is not licensed.
		this._connectionTree = new LicensedConnectionLimiter(license, this.prepareConnections(getConnectionStore().loadConnections()));

		// A license change makes the limiter re-read the license state; the connection list it was
		// built with is not reloaded here.
		AppLicense.getLicenseObserver().addObserver( (o, obj) -> this._connectionTree.applyLicense(AppLicense.getLicenseState()));
	}

	/**
	 * The first call runs the constructor, with its store loads and license wiring; later calls
	 * return the same object.
	 */
	public static ConnectionManager getInstance()
	{
		if (instance == null)
			instance = new ConnectionManager();

		return instance;
	}

	public LicensedConnectionLimiter getConnectionTree()
	{
		return this._connectionTree;
	}

	@Override
	protected List prepareConnections(List connections)
	{
		// When external auth is licensed the same list object comes back unfiltered; otherwise a
		// new list without external-auth entries is built.
		if (AppLicense.getLicenseState().allowsExternalAuth()) {
			return connections;
		}
		return (List)connections.stream().filter(x -> !((MongoConnectionInfo) x).isExternalAuth()).collect(Collectors.toList());
	}

	public void clearRecentConnections()
	{
		getConnectionStore().saveRecentConnections(new ArrayList());
	}

	public ConnectionStore getConnectionStore()
	{
		return this.connectionStore;
	}

	public ConnectionManagerDialog getConnectionDialog()
	{
		return this.connectionDialog;
	}

	@Override
	protected void createDialog(Shell parentShell, TransferMode mode)
	{
		this.connectionDialog = new ConnectionManagerDialog(parentShell, this);
	}

	@Override
	protected void releaseDialog()
	{
		this.connectionDialog = null;
	}

	public void closeConnection(MongoConnection connection)
	{
		if(connection == null){
			return;
		}
		Logger.debug("closing connection " + connection.describe());
		this.connectionBackend.closeConnection(connection);
	}

	/**
	 * On a new named thread, the backend first tries to refresh database names on the existing
	 * connection; if that returns false or throws ConnectionException, connectOrRefresh reconnects
	 * from the connection's info. The listener then gets, on the default display, the original
	 * connection and either that same object or the reconnect result, which can be null.
	 */
	public void refreshConnection(MongoConnection connection, ConnectionLogger dbRefreshTracker, ConnectionRefreshListener refreshListener)
	{
		Runnable refreshTask = () -> {

			boolean connectionRefreshed;
			try {	connectionRefreshed = this.connectionBackend.refreshDatabaseNames(connection, false);
			} catch (ConnectionException e) {
				connectionRefreshed = false;
			}

			MongoConnection fallbackConnection = null;
			if (!connectionRefreshed) {
				fallbackConnection = connectOrRefresh(connection.getConnectionInfo(), dbRefreshTracker);
			}

			MongoConnection effectiveConnection = connectionRefreshed ? connection : fallbackConnection;

			Display.getDefault().asyncExec(new RefreshNotifyTask(this, refreshListener, connection, effectiveConnection));
		};

		(new NamedThread(refreshTask, "ConnectionManager::refreshTask")).start();
	}

	public MongoConnector getConnectionBackend()
	{
		return this.connectionBackend;
	}

	public SessionState getSessionState()
	{
		return this.sessionState;
	}

	/**
	 * An unknown id or a cancelled prompt calls the listener at once, on the caller's thread, with
	 * two nulls; otherwise the connect runs on a new thread with no original connection.
	 */
	public void connectById(UUID connectionId, Shell parentShell, ConnectionRefreshListener refreshListener)
	{
		MongoConnectionInfo serverInfoForConnection = null;

		MongoConnectionInfo storedInfo = findConnection(connectionId);
		if (storedInfo != null) serverInfoForConnection = prepareConnection(storedInfo, parentShell);

		if (serverInfoForConnection == null) {
			refreshListener.connectionRefreshed(null, null);
			return;
		}

		Runnable connectTask = createConnectTask(serverInfoForConnection, null, parentShell, refreshListener);
		(new NamedThread(connectTask, "ConnectionManager::connectTask"))
		.start();
	}

	/**
	 * The stored entry with the same id is preferred, so prompts use saved settings; the passed
	 * object is used only when the id is not saved. The listener's original connection is always
	 * built from the passed object.
	 */
	public void connectSaved(MongoConnectionInfo savedConnection, Shell parentShell, ConnectionRefreshListener refreshListener)
	{
		MongoConnectionInfo storedInfo = findConnection(savedConnection.getId());
		if (storedInfo == null) storedInfo = savedConnection;

		MongoConnectionInfo serverInfoForConnection = prepareConnection(storedInfo, parentShell);
		MongoConnection originalConnection = new MongoConnection(savedConnection);

		// A cancelled prompt is still reported, asynchronously on the shell's display, through
		// FallbackRefreshTask, which receives the null that prepareConnection returned.
		if (serverInfoForConnection == null) {
			parentShell.getDisplay().asyncExec(new FallbackRefreshTask(this, refreshListener, originalConnection, serverInfoForConnection));
			return;
		}

		Runnable connectTask = createConnectTask(serverInfoForConnection, originalConnection, parentShell, refreshListener);
		(new NamedThread(connectTask, "ConnectionManager::connectTask"))
		.start();
	}

	private Runnable createConnectTask(MongoConnectionInfo connectionInfo, MongoConnection originalConnection, Shell parentShell, ConnectionRefreshListener refreshListener)
	{
		return new ConnectTask(this, parentShell, connectionInfo, refreshListener, originalConnection); 
	}

	/**
	 * Returns the first saved entry whose id equals the given one, or null; a null id matches an
	 * entry whose id is also null.
	 */
	@Override
	public MongoConnectionInfo findConnection(UUID id)
	{
		List<MongoConnectionInfo> connectionList = getConnections();

		for(MongoConnectionInfo c: connectionList) {
			if ((id == null && c.getId() == null) || c.getId().equals(id)) {
				return c;
			}
		}
		return null;
	}

	/**
	 * Returns null without queueing work when no parent shell is found, STANDARD format has no
	 * servers, SRV format has no seedlist host, or a prompt is cancelled.
	 */
	@Override
	ListenableFuture connectAsync(MongoConnectionInfo serverInfo, ConnectionLogger dbRefreshTracker)
	{
		Shell parentShell = this.findParentShell();
		if (null == parentShell) {
			Logger.error("Failed to select a parent shell.");
			return null;
		}

		if ((serverInfo.getConnectionStringFormat() == ConnectionStringFormat.STANDARD) && serverInfo.getServers().isEmpty()) {
			MessageDialog.openInformation(parentShell, "Replica Set Discovery", "The Replica Set Member Discovery feature needs at least one seed server to work.\n\nPlease add at least one replica set member to the list.");
			return null;
		}

		if ((serverInfo.getConnectionStringFormat() == ConnectionStringFormat.SRV) && serverInfo.getSrvServer().isEmpty()) {
			MessageDialog.openInformation(parentShell, "Replica Set Discovery", "The Replica Set Member Discovery feature needs seedlist server to work.\n\nPlease add seedlist server in the textbox.");
			return null;
		}

		MongoConnectionInfo connectionInfo = prepareConnection(serverInfo, parentShell);		
		if (connectionInfo == null) {
			return null;
		}
		// The worker connects in MULTIPLE cluster mode; a ConnectionException gives the future a
		// null value rather than failing it.
		connectionInfo.setClusterConnectionMode(ClusterConnectionMode.MULTIPLE);

		Callable worker = () -> {
			MongoConnection result;
			try {
				result = openConnectionWithProgress(connectionInfo, dbRefreshTracker);
			} catch(ConnectionException e) {
				return null;
			}
			return closeIfInterrupted(result);
		};
		return submitCallable(worker);
	}

	/* If the thread was interrupted while waiting for a result and we were able to connect,
	 * close the connection. */
	private MongoConnection closeIfInterrupted(MongoConnection connection)
	{
		// isInterrupted only reads the flag without clearing it; if closing throws, the warning is
		// logged and the still-open connection is returned.
		if (Thread.currentThread().isInterrupted()) {
			Logger.debug("Connection thread interrupted, closing {0}", connection);

			try {
				this.closeConnection(connection);
				connection = null;
			} catch(Throwable e) {
				Logger.warn(e);
			}
		}

		return connection;
	}

	/**
	 * Telemetry is logged before any check, so it is recorded even when the connect is refused or
	 * cancelled. Throws NullPointerException without a parent shell, returns null when external
	 * auth is unlicensed or a prompt is cancelled, otherwise queues connectOrRefresh.
	 */
	public ListenableFuture connectWithAction(MongoConnectionInfo serverInfo, ConnectionAction action, ConnectionLogger dbRefreshTracker)
	{
		t3.utils.telemetry.ConnectionLogger.INSTANCE.logConnected(serverInfo, action);

		Shell parentShell = findParentShell();
		if (parentShell == null)
			throw new NullPointerException("Failed to select a parent shell.");

		// Only external-auth connections need the enterprise feature; a false from requireFeature
		// ends the call with null.
		if (serverInfo.isExternalAuth() && !AppLicense.requireFeature(this.findParentShell(), Feature.ENTERPRISE_URI)) {
			return null;
		}

		MongoConnectionInfo connectionInfo = this.prepareConnection(serverInfo, parentShell);		
		if(connectionInfo == null) {
			return null;
		}

		// The recent list stores serverInfo as passed, without secrets entered in prompts, and is
		// updated before the connect runs, so a failed connect still shows as recent.
		if(action != ConnectionAction.TEST_CONNECTION) {
			this.rememberRecentConnection(serverInfo);
		}

		Callable<MongoConnection> worker = () -> this.connectOrRefresh(connectionInfo, dbRefreshTracker);
		return submitCallable(worker);
	}

	/**
	 * Tests the connection through the remote service OnlineClient reaches instead of connecting
	 * locally: TLS is switched on and SSL settings applied to the prepared info, then the worker
	 * sends a ConnectionTestFactory request. The future's value is null in every path; the outcome
	 * is only in the tracker, which is flushed in finally.
	 */
	public ListenableFuture testThroughServer(MongoConnectionInfo serverInfo, ConnectionLogger dbRefreshTracker) {
		Shell parentShell = findParentShell();
		if (serverInfo.isExternalAuth() && !AppLicense.requireFeature(this.findParentShell(), Feature.ENTERPRISE_URI)) {
			return null;
		}

		MongoConnectionInfo connectionInfo = this.prepareConnection(serverInfo, parentShell);
		if(connectionInfo == null) {
			return null;
		}
		connectionInfo.setUseTls(true);
		connectionInfo.applySettings(SslSettingsChange.getInstance(), SslSettingsChange.createDefaultInstance());
		Callable<MongoConnection> worker = () -> {
			dbRefreshTracker.info("Setting up connection to Server 3T instance at " +
					AppProperties.getInstance().getServer3tHostName() + ":" +
					AppProperties.getInstance().getServer3tPort());
			MongoConnection conn;
			try {
				dbRefreshTracker.stampedInfo("Testing connection through server");
				try {
					ConnectionTestFactory probeRequest = new ConnectionTestFactory(connectionInfo);
					OnlineClient.createDefault().execute(probeRequest);
					dbRefreshTracker.stampVerbose();
					dbRefreshTracker.finalInfo("Connected");
					conn = null;
				} catch(Exception e) {
					dbRefreshTracker.stampError(e);
					conn = null;
				}
			} catch (Exception e) {
				dbRefreshTracker.stampError(e);
				return null;
			} finally {
				dbRefreshTracker.flush();
			}
			return conn;
		};
		return submitCallable(worker);
	}

	/**
	 * Order: the manager dialog's shell, the current display's active shell when called on a UI
	 * thread, the application window's shell, and finally a new SWT.NONE Shell with a warning.
	 */
	private Shell findParentShell()
	{
		Shell parentShell = null;
		if (this.getConnectionDialog() != null && getConnectionDialog().getShell() != null) {
			parentShell = this.getConnectionDialog().getShell();
		}
		if (parentShell == null && Display.getCurrent() != null)
			parentShell = Display.getCurrent().getActiveShell();
		if (parentShell == null)
			parentShell = AppWindow.current().getShell();
		if (parentShell == null) {
			Logger.warn("Failed to find a parent Shell");
			parentShell = new Shell(SWT.NONE);
		}
		return parentShell;
	}

	/**
	 * Builds the info used to connect: each secret that is required but not stored is asked for in
	 * a modal prompt and written into updatedCopy; serverInfo itself is only read. The first
	 * cancelled prompt returns null and skips the remaining prompts.
	 */
	public MongoConnectionInfo prepareConnection(MongoConnectionInfo serverInfo, Shell parentShell)
	{
		boolean dbAuthPasswordProvided = serverInfo.getCredentials().isNotEmpty();
		boolean sshPasswordProvided = serverInfo.getSshPassword().isNotEmpty();
		boolean sshPassphraseProvided = serverInfo.getSshKeyPassphrase().isNotEmpty();
		boolean sslPasswordProvided = serverInfo.getSslSettings().isNotEmpty();
		MongoConnectionInfo updatedCopy = MongoConnectionInfo.copyOf(serverInfo);

		if(serverInfo.isSshEnabled()) {
			switch(serverInfo.getSshAuthType()) {
			case PASSWORD:
				// Password tunnels prompt only when no SSH password is stored and a user name is
				// set; a blank user skips the prompt.
				if(!sshPasswordProvided && !Strings.isNullOrEmpty(serverInfo.getSshUser())) {
					String message = String.format("Please provide the password for the SSH tunnel:%n%n" +
							"User: %s%n%n" +
							"Your password will be used to connect to:%n" +
							"SSH Server: %s%n%n" +
							"Password (it will not be stored):",
							serverInfo.getSshUser(), serverInfo.getSshHost());

					if (this.promptForPassword(parentShell, "Authentication: SSH Tunnel", message, (Consumer<char[]>)(chars) -> updatedCopy.setSshPassword(chars, false)))
						return null;
				}
				break;
			case PRIVATE_KEY:
				// Key tunnels prompt only when the key needs a passphrase, none is stored and a
				// key path is set.
				if(serverInfo.isSshPassphraseRequired() && !sshPassphraseProvided && !Strings.isNullOrEmpty(serverInfo.getSshPrivateKey())) {
					String message = String.format("Please provide the passphrase for the SSH private key:%n%n" +
							"Private Key: %s%n" +
							"User: %s%n%n" +
							"Your password will be used to connect to:%n" +
							"SSH Server: %s%n%n" +
							"Password (it will not be stored):",
							serverInfo.getSshPrivateKey(),
							serverInfo.getSshUser(),
							serverInfo.getSshHost());

					if (this.promptForPassword(parentShell, "Authentication: SSH Tunnel", message, (Consumer<char[]>)(chars) -> updatedCopy.setSshKeyPassphrase(chars, false)))
						return null;
				}				
				break;
			}
		}		

		// Database prompts need empty stored credentials and a user name; other authentication
		// modes never prompt.
		if(!dbAuthPasswordProvided) {
			switch(serverInfo.getAuthenticationMode()) {
			case SHA1:
			case SHA256:
				if(!Strings.isNullOrEmpty(serverInfo.getUserName())) {
					String authServer = serverInfo.getAddresses().isEmpty() ? "" : (String) serverInfo.getAddresses().get(0);
					String message = String.format("Please provide the password to connect to your MongoDB:%n%n" +
							"User: %s%n%n" +
							"Your password will be used to connect to:%n" +
							"Server: %s%n" +
							"Database: %s%n%n" +
							"Password (it will not be stored):",
							serverInfo.getUserName(), authServer, serverInfo.getAuthSource());

					if (this.promptForPassword(parentShell, "Authentication: Database", message, (Consumer<char[]>)(chars) -> updatedCopy.setPassword(chars, false)))
						return null;
				}
				break;
			case LDAP:
				if(!Strings.isNullOrEmpty(serverInfo.getUserName())) {
					String authServer = serverInfo.getAddresses().isEmpty() ? "" : (String) serverInfo.getAddresses().get(0);
					String message = String.format("Please provide the password to connect to your MongoDB:%n%n" +
							"User: %s%n%n" +
							"Your password will be used to connect to:%n" +
							"%s%n%n" +
							"Password (it will not be stored):",
							serverInfo.getUserName(), authServer);

					if (this.promptForPassword(parentShell, "Authentication: LDAP", message, (Consumer<char[]>)(chars) -> updatedCopy.setPassword(chars, false)))
						return null;
				}
				break;
			default:
				break;
			}
		}

		// All four must hold. Example: SSL on with a certificate password in use, a path set and
		// no stored password opens the prompt; a blank path skips it.
		if(serverInfo.getUseSsl() &&
				serverInfo.isUseClientCertPassword() &&
				!sslPasswordProvided &&
				!Strings.isNullOrEmpty(serverInfo.getClientCertPath())) {
			String clientCertPath = serverInfo.getClientCertPath();
			String sslServer = serverInfo.getServers().isEmpty() ? "" : serverInfo.getServers().get(0).getHost();
			String message = String.format("Please provide the password for your Client Certificate:%n%n" +
					"Client Certificate:%s%n%n" +
					"Your Client Certificate will be used to connect to:%n" +
					"%s%n%n" +
					"Password (it will not be stored):",
					clientCertPath,
					sslServer);

			if (this.promptForPassword(parentShell, "SSL - Client-side Certificate", message, (Consumer<char[]>)(chars) -> updatedCopy.setSslPassword(chars, false)))
				return null;
		}

		updatedCopy.setColorStoreId(serverInfo.peekColorStoreId());
		return updatedCopy;
	}

	/**
	 * syncExec makes the calling thread wait for the user. Returns true when cancelled; on OK the
	 * entered chars go to copyTarget before finally clears the dialog text.
	 */
	private boolean promptForPassword(Shell parentShell, String title, String message, Consumer copyTarget)
	{
		AtomicBoolean dialogCanceled = new AtomicBoolean(true);
		parentShell.getDisplay().syncExec(() -> {
			SecretInputDialog passwordDialog = new SecretInputDialog(parentShell, title, message, "", null);
			try {
				dialogCanceled.set(Window.CANCEL == passwordDialog.open());
				if (dialogCanceled.get()) return;
				copyTarget.accept(passwordDialog.getTextChars());

			} finally {
				passwordDialog.clearText();
			}
		});
		return dialogCanceled.get();
	}

	/**
	 * Starts from a default info under the given parent id; openConnectionDialog adds it only on
	 * OK.
	 */
	@Override
	void createConnection(UUID parentId)
	{
		MongoConnectionInfo info = MongoConnectionInfo.createDefault();
		info.setParentId(parentId);
		openConnectionDialog(info, false);
	}

	/**
	 * Connects from the welcome view behind a modal progress dialog that stays open after
	 * connecting. Returns null for an unknown id, a refused connect, or a non-OK close; otherwise
	 * the future from connectWithAction.
	 */
	@Override
	public ListenableFuture connectFromWelcome(UUID connectionId, Shell parentShell)
	{
		MongoConnectionInfo connection = this.findConnection(connectionId);
		if (connection == null) return null;

		ConnectionContext progressDialog = this.createProgressDialog(parentShell);
		progressDialog.setConnection(connection);
		progressDialog.setAutoClose(false);

		ListenableFuture result = connectWithAction(connection, ConnectionAction.RECENT_CONNECTION_WELCOME_TAB, progressDialog);
		if (result == null) {
			// When connectWithAction refused, any pending tasks are shut down before returning.
			if (hasPendingTasks()) shutdown();
			return null;
		}

		progressDialog.setBlockOnOpen(true);
		// open() blocks because blockOnOpen is set; only an OK close returns the queued future.
		if (Window.OK != progressDialog.open()) return null;
		return result;
	}

	/**
	 * Returns false for an unknown id, a setConnection rejection, or a non-OK close. If the
	 * connection is open in the tree and its settings changed, saving offers to store it as a new
	 * connection instead of replacing it.
	 */
	@Override
	boolean editConnection(UUID connectionId)
	{
		MongoConnectionInfo connectionInfo = this.findConnection(connectionId);
		if (null == connectionInfo) return false;
		UUID parentId = connectionInfo.getParentId();
		ConnectionDialog editDialog = new ConnectionDialog(this.findParentShell(), this);
		editDialog.setTitle("Edit Connection");

		try {  editDialog.setConnection(connectionInfo);
		} catch(IllegalArgumentException e) {
			MessageDialogs.showErrorFromException(this.findParentShell(), "Error", e);
			return false;
		}

		editDialog.setGroups(this.getConnectionDialog().getGroups());
		// One-element array so the before-save lambda can pass its decision out; it is read after
		// the dialog closes.
		boolean[] saveNew = new boolean[1];
		// Taken before the dialog opens and compared in the before-save check against the dialog's
		// current connection.
		MongoConnectionInfo originalInfo = MongoConnectionInfo.copyOf(connectionInfo);
		
		editDialog.setBeforeSaveCheck(() -> {
			// In use means the app window's controller finds this id; unchanged settings save
			// normally even when in use.
			boolean connectionInUse = AppWindow.current().getController().findConnectionById(connectionInfo.getId()) != null;
			if (connectionInUse && !isSameConfiguration(originalInfo, editDialog.getConnection())) {
				// Declining returns false to the dialog, so nothing is saved as new.
				if (!MessageDialogs.showConfirmWithLabel(this.findParentShell(), "Connection currently in use", "Changes to a connection cannot be saved while the connection is open in the " +
								"connections tree. Do you wish to save the changes as a new connection instead?", "Save as new connection")) {
					return false;
				}
				saveNew[0] = true;
			} else {
				saveNew[0] = false;
			}

			return true;
		});

		if (Window.OK != editDialog.open()) {
			if(AppFeatures.isAuditLoggingEnabled()) AuditLogger.log(ZonedDateTime.now(), "Connection Manager", editDialog.getConnection().getName(), "Edit", false);
			return false;
		}

		MongoConnectionInfo newConnection = editDialog.getConnection();
		editDialog.saveChanges();

		if (editDialog.shouldResetColor()) {
			Logger.debug("resetting connection color");
			connectionInfo.getColorStore().clearAll();
		}

		// A free name gets a counter: with 'Prod' and 'Prod (1)' taken, the loop tries 'Prod (1)',
		// then settles on 'Prod (2)'. A random id is set before addConnection.
		if (saveNew[0]) {
			Set<String> takenNames = ((List<MongoConnectionInfo>) this.getConnections()).stream().map(MongoConnectionInfo::getName).collect(Collectors.toSet());
			String newName = newConnection.getName();
			int i = 1;
			while(takenNames.contains(newName)) {
				newName = String.format("%s (%d)", newConnection.getName(), i);
				i += 1;
			}
			newConnection.setName(newName);
			newConnection.setId(UUID.randomUUID());

			this.addConnection(newConnection);
			if(AppFeatures.isAuditLoggingEnabled()) AuditLogger.log(ZonedDateTime.now(), "Connection Manager", editDialog.getConnection().getName(), "New Connection", true);
			return true;				
		}

		// lastConnected is carried over from the stored entry; replaceAndMove gets the old id and
		// the parent id read before editing.
		newConnection.setLastConnected(connectionInfo.getLastConnected());
		if(AppFeatures.isAuditLoggingEnabled()) AuditLogger.log(ZonedDateTime.now(), "Connection Manager", editDialog.getConnection().getName(), "Edit", true);
		return this.replaceAndMove(newConnection, connectionId, parentId);
	}

	/**
	 * Compares two infos ignoring identity and placement: both go into defaults via copyFrom, id,
	 * parent id, group flag and colour-store id are aligned, and the TLS flag is cleared on both.
	 * Credentials, SSL settings, SSH passphrase and SSH password are compared first, then the
	 * serialized forms; a serialization error counts as different.
	 */
	private static boolean isSameConfiguration(MongoConnectionInfo left, MongoConnectionInfo right)
	{
		MongoConnectionInfo leftCopy = MongoConnectionInfo.createDefault();
		MongoConnectionInfo rightCopy = MongoConnectionInfo.createDefault();
		leftCopy.copyFrom(left, true);
		rightCopy.copyFrom(right, true);

		rightCopy.setId(leftCopy.getId());
		rightCopy.setParentId(leftCopy.getParentId());
		rightCopy.setGroup(leftCopy.isGroup());
		rightCopy.setColorStoreId(leftCopy.peekColorStoreId());

		if(!leftCopy.getCredentials().equals(rightCopy.getCredentials())) return false;
		if(!leftCopy.getSslSettings().equals(rightCopy.getSslSettings())) return false;
		if(!leftCopy.getSshKeyPassphrase().equals(rightCopy.getSshKeyPassphrase())) return false;
		if(!leftCopy.getSshPassword().equals(rightCopy.getSshPassword())) return false;

		leftCopy.setUseTls(false);
		rightCopy.setUseTls(false);

		try {
			return leftCopy.serialize().equals(rightCopy.serialize());
		}	catch(Exception error)	{
			return false;
		}
	}

	/**
	 * Opens the new-connection dialog on a copyOf result with a random id and a 'Copy of ' prefix;
	 * nothing is added unless the dialog returns OK.
	 */
	@Override
	void cloneConnection(UUID connectionId)
	{
		MongoConnectionInfo connectionInfo = null;
		for(MongoConnectionInfo c: (List<MongoConnectionInfo>) this.getConnections()) {
			if (connectionId.equals(c.getId())) {
				connectionInfo = c;
				break;
			}
		}

		if (null == connectionInfo) return;
		MongoConnectionInfo clonedConnection = MongoConnectionInfo.copyOf(connectionInfo);
		clonedConnection.setId(UUID.randomUUID());
		clonedConnection.setName("Copy of " + clonedConnection.getName());
		openConnectionDialog(clonedConnection, true);
	}

	/**
	 * On OK the dialog's connection is saved and added. The audit entry, when enabled, uses the
	 * saved name, or the initial name on cancel, and records whether it was saved.
	 */
	private void openConnectionDialog(MongoConnectionInfo connection, boolean cloning)
	{
		ConnectionDialog newDialog = new ConnectionDialog(this.findParentShell(), this);
		newDialog.setTitle("New Connection");
		newDialog.setConnection(connection);

		newDialog.setGroups(this.getConnectionDialog().getGroups());
		MongoConnectionInfo finalConnection = connection;
		boolean saved = Window.OK == newDialog.open();
		if (saved) {
			finalConnection = newDialog.getConnection();
			newDialog.saveChanges();
			this.addConnection(finalConnection);
		}

		if(AppFeatures.isAuditLoggingEnabled()) AuditLogger.log(ZonedDateTime.now(), "Connection Manager", finalConnection.getName(), cloning?"Clone":"New Connection", saved);
	}

	/**
	 * Same flow as openConnectionDialog for a caller-supplied info, with separate audit entries
	 * for cancel and save.
	 */
	void createConnection(MongoConnectionInfo connection)
	{
		ConnectionDialog newDialog = new ConnectionDialog(this.findParentShell(), getInstance());
		newDialog.setTitle("New Connection");
		newDialog.setConnection(connection);
		newDialog.setGroups(this.getConnectionDialog().getGroups());
		if (Window.OK != newDialog.open()) {
			if(AppFeatures.isAuditLoggingEnabled()) AuditLogger.log(ZonedDateTime.now(), "Connection Manager", connection.getName(), "New Connection", false);
			return;
		}

		MongoConnectionInfo newConnection = newDialog.getConnection();
		newDialog.saveChanges();
		this.addConnection(newConnection);
		if(AppFeatures.isAuditLoggingEnabled()) AuditLogger.log(ZonedDateTime.now(), "Connection Manager", newConnection.getName(), "New Connection", true);
	}

	protected MongoConnectionInfo newConnectionTemplate()
	{
		return MongoConnectionInfo.createDefault();
	}

	@Override
	MongoConnectionInfo findConnectionByName(String uri)
	{
		return ConnectionStringCodec.parseUri(uri);
	}

	@Override
	List findConnectionsByName(String uri)
	{
		return ConnectionStringCodec.parseUriList(uri);
	}

	@Override
	String formatConnection(MongoConnectionInfo connection, boolean includeSummary, boolean includeDetails )
	{
		return ConnectionStringCodec.toUriString(connection, includeSummary, includeDetails);
	}

	@Override
	String formatConnections(Collection cc, boolean includeSummary, boolean includeDetails)
	{
		return ConnectionStringCodec.exportConnections(cc, includeSummary, includeDetails);
	}

	/**
	 * Moves serverInfo to the front, dropping any entry with the same id first. Trimming counts
	 * only license-visible entries: with nine visible, the ninth visible one is removed from the
	 * full list and the check repeats; hidden entries stay without counting.
	 */
	private void rememberRecentConnection(MongoConnectionInfo serverInfo)
	{
		List<MongoConnectionInfo> recent = new ArrayList(getConnectionStore().loadRecentConnections());
		recent.removeIf(x -> Objects.equals(x.getId(), serverInfo.getId()));
		recent.add(0, serverInfo);

		while(prepareConnections(recent).size() > MAX_RECENT) {
			recent.remove(prepareConnections(recent).get(MAX_RECENT));
		}

		getConnectionStore().saveRecentConnections(recent);
	}

	/**
	 * Stamps the current time on the matching saved entry and every matching recent entry, saving
	 * both lists; with no saved match the saved list is written back unchanged.
	 */
	private void touchRecentConnection(MongoConnectionInfo serverInfo)
	{
		List<MongoConnectionInfo> connections = new ArrayList(this.getConnectionStore().loadConnections());
		for(MongoConnectionInfo c : connections) {
			if(c.getId().equals(serverInfo.getId())) {
				c.setLastConnected(Instant.now());
				break;
			}
		}		
		getConnectionStore().saveConnections(connections);
		// the recent list keeps its own copy of the connection, stamped as well
		List<MongoConnectionInfo> recent = getConnectionStore().loadRecentConnections();
		recent.stream().filter(c -> c.getId().equals(serverInfo.getId())).forEach(c -> c.setLastConnected(Instant.now()));
		getConnectionStore().saveRecentConnections(recent);
	}	

	/**
	 * License-filtered recent entries, minus any the limiter reports at its limit, capped at
	 * MAX_RECENT in stored order.
	 */
	public Collection<MongoConnectionInfo> getRecentConnections()
	{
		final LicensedConnectionLimiter connTree = getConnectionTree();
		
		return (Collection) prepareConnections(getConnectionStore().loadRecentConnections()).stream()
				.filter(x -> !connTree.isAtLimit((MongoConnectionInfo) x))
				.limit(MAX_RECENT)
				.collect(Collectors.toList());
	}

	/**
	 * A ConnectionException is swallowed and yields null; only a connected result stamps
	 * lastConnected, and closeIfInterrupted then closes it if the thread was interrupted.
	 */
	private MongoConnection connectOrRefresh(MongoConnectionInfo connectionInfo, ConnectionLogger dbRefreshTracker)
	{
		MongoConnection freshConnection = null;
		try {
			freshConnection = openConnectionWithProgress(connectionInfo, dbRefreshTracker);
			if(freshConnection.isConnected()) this.touchRecentConnection(freshConnection.getConnectionInfo());
		}	catch(ConnectionException e) {
		}

		return this.closeIfInterrupted(freshConnection);
	}

	/**
	 * First saved match by exact name connects through connectTo, with no prompts or progress; an
	 * unknown name returns null.
	 */
	@Deprecated
	public MongoConnection getConnectionByName(String name) throws ConnectionException
	{
		MongoConnectionInfo connectionInfo = null;
		for(MongoConnectionInfo mongoConnectionInfo : (List<MongoConnectionInfo>) this.getConnections()) {
			if(mongoConnectionInfo.getName().equals(name)) {
				connectionInfo = mongoConnectionInfo;
				break;
			}
		}
		if(connectionInfo == null) {
			return null;
		}
		return connectTo(connectionInfo);
	}

	/**
	 * Plain backend connect without progress tracking or secret prompts; ConnectionException
	 * propagates.
	 */
	final MongoConnection connectTo(MongoConnectionInfo serverInfo) throws ConnectionException
	{
		return this.connectionBackend.connectSimple(serverInfo);
	}

	private MongoConnection openConnectionWithProgress(MongoConnectionInfo connectionInfo, ConnectionLogger dbRefreshTracker) throws ConnectionException
	{
		// Without a tracker a progress dialog is created on the found parent shell; if SWT fails,
		// the error is logged and connect still runs with a null tracker.
		if(dbRefreshTracker == null) {
			try{
				Logger.warn("No progress tracker: Providing default ConnectionLoggerDialog");
				dbRefreshTracker = this.createProgressDialog(this.findParentShell());
				((ConnectionContext)dbRefreshTracker).setConnection(connectionInfo);
			}
			catch(SWTException | SWTError e) {
				Logger.error(e, "Failed to get a Shell for a default ConnectionLoggerDialog. ");
			}
		}
		return this.connectionBackend.connect(connectionInfo, dbRefreshTracker, null);
	}

	public ConnectionContext createProgressDialog(Shell parent)
	{
		ConnectionContext connProgressDlg = new ConnectionContext(parent);
		connProgressDlg.setCancelCallback(this::shutdown);
		return connProgressDlg;
	}

	/**
	 * Replaces connectionDialog with a SELECT-mode dialog preselecting the first saved connection;
	 * returns the choice, or null unless OK. The finally clears connectionDialog even if another
	 * dialog was held before.
	 */
	public MongoConnectionInfo selectConnection(Shell parentShell)
	{
		try{
			this.connectionDialog = new ConnectionManagerDialog(parentShell, this, ConnectionManagerMode.SELECT);
			List<MongoConnectionInfo> connections = getConnections();
			this.connectionDialog.setConnectionsAndSelect(connections, !connections.isEmpty() ? connections.get(0) : null);
			if (Window.OK != this.connectionDialog.open()) return null;
			return this.connectionDialog.getSelectedConnection();
		} finally {
			this.releaseDialog();
		}
	}

	@Override
	public RestrictionState getRestrictionState()
	{
		return getConnectionTree();
	}

	@Override
	protected ConnectionDialogBase getDialog()
	{
		return getConnectionDialog();
	}

	@Override
	protected AbstractConnectionStore getStore()
	{
		return getConnectionStore();
	}

	@Override
	protected ConnectionNode createConnectionNode()
	{
		return newConnectionTemplate();
	}

	/**
	 * Routes to testThroughServer, so the future's value is null and the result is only in the
	 * tracker.
	 */
	@Override
	public Future connect(ConnectionNode connectionNode, ConnectionLogger dbRefreshTracker)
	{
		return testThroughServer((MongoConnectionInfo)connectionNode, dbRefreshTracker);
	}

	@Override
	public void disposeConnection(Object connection)
	{
		closeConnection((MongoConnection)connection);
	}

	@Override
	public Future runAction(ConnectionNode connectionNode, ConnectionAction action, ConnectionLogger dbRefreshTracker)
	{
		return connectWithAction((MongoConnectionInfo)connectionNode, action, dbRefreshTracker);
	}
}
