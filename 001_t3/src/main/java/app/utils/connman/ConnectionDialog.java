/*
 * Edits one MongoDB connection in a tabbed form and writes the result into a private copy of it.
 * setConnection copies the caller's connection. createDialogArea builds the Server,
 * Authentication, SSL, SSH, Proxy, Advanced and MongoDB Tools tabs, then calls reload, which
 * pushes every field of the copy into the widgets and ends with refresh to pick the panel for the
 * connection type and enable only the controls that apply. On Save, okPressed runs applyInput,
 * which validates through validateInput, writes each tab back into the copy and then asks the
 * before-save check. The type, authentication, read preference and protocol combos are filled in
 * their enum's values() order, so a combo index equals the enum ordinal; reload and the selected*
 * readers both rely on that.
 */
package app.utils.connman;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.utils.connman.model.DBServerDescription;
import t3.utils.connman.mongotools.MongoToolsPage;
import t3.utils.connman.mongo.SslTlsVersion;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.proxy.ListSetting;
import t3.utils.proxy.ObjectSetting;
import t3.utils.tls.CertificatePreference;
import t3.utils.widgets.TabContainer;

/**
 * Dialog creating or editing one MongoDB connection: server(s), authentication, SSL, SSH tunnel,
 * proxy, advanced options and the MongoDB tools it uses, with a connection test. The dialog edits
 * a copy; the caller takes it with {@link #getConnection()} after the dialog closed with OK.
 */
public class ConnectionDialog extends BaseDialog {

	/**
	 * Button id of Test Connection, placed one above JFace's first client id so it can't collide
	 * with OK or Cancel.
	 */
	static final int TEST_ID = IDialogConstants.CLIENT_ID + 1;

	/** Handles an action of the dialog on its subject. */
	interface ActionHandler {
		/**
		 * Called with actionSubject; while the server tab is built, this is set to a handler that
		 * ignores the subject and runs discoverMembers.
		 */
		void handle(Object subject);
	}

	/**
	 * This field and connectionService hold the same object passed to the constructor; discovery
	 * runs against connectionService.
	 */
	final ConnectionManager connectionManager;
	final ConnectionManagerModel connectionService;

	/**
	 * Working copy shown by the form: setConnection and importUri replace it, applyInput and
	 * saveChanges write into it, and getConnection returns it.
	 */
	private MongoConnectionInfo connection = MongoConnectionInfo.createDefault();
	/**
	 * Candidate parent groups, each cast to ConnectionNode when used; group combo index i + 1
	 * stands for groups.get(i), and index 0 stands for no group.
	 */
	private List groups = new ArrayList();
	/**
	 * Defaults to accepting, so OK closes the dialog unless the caller installs a check.
	 */
	private BooleanSupplier beforeSaveCheck = () -> true;
	private boolean tested = false;
	/**
	 * Set by the Advanced tab's reset-colors checkbox and read through shouldResetColor; it is not
	 * stored in the connection.
	 */
	private boolean resetColor = false;

	TabContainer tabFolder;
	Composite tab;
	/**
	 * Platform echo character of a password field, read once from a throw-away Text in
	 * createDialogArea.
	 */
	char passwordEchoChar;
	Color defaultLabelForeground;
	/**
	 * Greyed copy of the Info icon, created together with the SRV panel and disposed with it.
	 */
	Image disabledInfoImage;
	InfoLabel infoIconLabel;

	// server
	private Text nameText;
	private Combo groupCombo;
	private Combo typeCombo;
	private Composite typeStack;
	private Composite standalonePanel;
	private Composite replicaSetPanel;
	private Composite shardedPanel;
	private Composite srvPanel;
	private Text hostText;
	private Text portText;
	TableViewer memberViewer;
	/**
	 * Serves as memberViewer's input, so it is edited in place and the viewer shows changes only
	 * after memberViewer.refresh().
	 */
	final List<DBServerDescription> memberList = new ArrayList<>();
	private Text replicaSetNameText;
	private Combo replicaSetReadPreferenceCombo;
	TableViewer hostViewer;
	/**
	 * Input of hostViewer, kept and refreshed the same way as memberList.
	 */
	final List<DBServerDescription> hostList = new ArrayList<>();
	private Combo shardedReadPreferenceCombo;
	private Text srvHostText;
	private Text srvReplicaSetNameText;
	private Combo srvReadPreferenceCombo;
	/**
	 * Set while the server tab is built, just before the Discover button's listener is made; the
	 * subject is memberViewer.
	 */
	ActionHandler actionHandler;
	Object actionSubject;

	// authentication
	private Combo authModeCombo;
	private Text userText;
	Text primaryPasswordText;
	Text databaseNameText;
	Text kerberosPrincipalText;
	Text kerberosPasswordText;
	Button defaultServiceNameCheckbox;
	/**
	 * Created as a Text but held as Control, so reload and applyInput cast it back to Text.
	 */
	Control kerberosServiceNameText;
	private Text kerberosRealmText;
	private Text kerberosKdcText;
	private Button kerberosCanonicalizeButton;

	// SSL
	Button sslCheckbox;
	Combo protocolCombo;
	/**
	 * reload sets this from the connection, using TLS when none is saved; protocolCombo is
	 * selected by its ordinal.
	 */
	SslTlsVersion sslTlsVersion;
	Button acceptSelfSignedCheckbox;
	Button ownRootCaCheckbox;
	Text rootCaFileText;
	private Button rootCaBrowseButton;
	Button clientCertCheckbox;
	Text clientCertFileText;
	private Button clientCertBrowseButton;
	Button clientKeyPasswordCheckbox;
	Text clientKeyPasswordText;
	Button allowInvalidHostnamesCheckbox;
	/**
	 * applyInput writes this field rather than the checkbox state; reload copies it from the
	 * checkbox right after loading.
	 */
	boolean allowInvalidHostnamesCheckboxSelected;

	// SSH
	private SelectionAwareComposite sshPanel;

	// proxy
	Button proxyCheckbox;
	private Combo proxyProtocolCombo;
	private Text proxyHostText;
	private Text proxyPortText;
	Button customProxyCheckbox;
	Composite customProxyPanel;
	/** not shown: the proxy settings of a connection hold no credentials */
	Text proxyPasswordText;

	// advanced
	Button readOnlyCheckbox;
	/**
	 * Like allowInvalidHostnamesCheckboxSelected: reload sets it and applyInput writes it as the
	 * read-only flag.
	 */
	boolean readOnlyCheckboxSelected;
	private Text connectTimeoutText;
	private Text socketTimeoutText;
	private Text appNameText;

	// MongoDB tools
	private Button defaultToolsCheckbox;
	/**
	 * Created with the dialog; its controls are made inside createToolsTab, and reload and
	 * applyInput load and save it.
	 */
	private final MongoToolsPage toolsPage = new MongoToolsPage();

	public ConnectionDialog(Shell parentShell, ConnectionManager connectionManager) {
		super(parentShell);
		this.connectionManager = connectionManager;
		// The manager also serves as the model, so both fields refer to the one object.
		this.connectionService = connectionManager;
		// Adds resizing to the base dialog's shell style bits.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	// --- caller API

	/** Edits a copy of the given connection. */
	public void setConnection(MongoConnectionInfo connection) {
		// A null connection is refused with IllegalArgumentException rather than copied.
		if (connection == null) {
			throw new IllegalArgumentException("No connection to edit");
		}
		// Edits go to this copy and never to the caller's object; getConnection later hands the
		// copy back.
		this.connection = MongoConnectionInfo.copyOf(connection);
		// The id is set from the original after copying; importUri also carries the id over to a
		// parsed connection.
		this.connection.setId(connection.getId());
		// Before the dialog is opened there are no widgets yet; createDialogArea calls reload
		// then, so only a live dialog is reloaded here.
		if (getShell() != null) {
			reload();
		}
	}

	/**
	 * Holds the form's values only after applyInput has run, as it does on Save and before
	 * discovery.
	 */
	public MongoConnectionInfo getConnection() {
		return connection;
	}

	/**
	 * Returns the same object as getConnection.
	 */
	public MongoConnectionInfo getConnectionInfo() {
		return connection;
	}

	public void setGroups(List groups) {
		// Copies the list, so later changes by the caller can't shift combo indices; null becomes
		// an empty list. The combo shows the groups at the next reload.
		this.groups = groups == null ? new ArrayList() : new ArrayList(groups);
	}

	/** Asked before the dialog closes with OK; false keeps it open. */
	public void setBeforeSaveCheck(BooleanSupplier beforeSaveCheck) {
		this.beforeSaveCheck = beforeSaveCheck;
	}

	/** Takes over what the dialog keeps besides the connection: the chosen group. */
	public void saveChanges() {
		// Uses the index kept by reload and the group combo's listener. Example with groups [A,
		// B]: index 2 sets the parent to B's id, index 0 clears the parent, and -1 (no reload yet)
		// or an index past the list leaves the parent unchanged.
		int index = selectedGroupIndex;
		if (index > 0 && index - 1 < groups.size()) {
			connection.setParentId(((ConnectionNode) groups.get(index - 1)).getId());
		} else if (index == 0) {
			connection.setParentId(null);
		}
	}

	/**
	 * -1 until reload fills the group combo; after that, 0 for "(none)" or 1 plus the group's
	 * position in groups.
	 */
	private int selectedGroupIndex = -1;

	public boolean shouldResetColor() {
		return resetColor;
	}

	// --- dialog

	@Override
	protected Control createDialogArea(Composite parent) {
		// The base dialog's area, given a one-column grid for the name row above the tabs.
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(1, false));
		// A throw-away password field yields the platform's echo character before any real
		// password field exists; disposing it at once keeps it out of the layout.
		Text probe = new Text(area, SWT.PASSWORD);
		passwordEchoChar = probe.getEchoChar();
		probe.dispose();
		defaultLabelForeground = area.getForeground();

		// Three-column grid: label, name text and the URI toolbar; the group combo below spans the
		// last two columns.
		Composite top = new Composite(area, SWT.NONE);
		top.setLayout(new GridLayout(3, false));
		top.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		new Label(top, SWT.NONE).setText("Connection name:");
		nameText = new Text(top, SWT.BORDER);
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		ToolBar uriBar = new ToolBar(top, SWT.FLAT);
		ToolItem fromUri = new ToolItem(uriBar, SWT.PUSH);
		fromUri.setText("From URI...");
		// The From URI and To URI listeners each get the dialog itself.
		fromUri.addSelectionListener(new ImportUriListener(this));
		ToolItem toUri = new ToolItem(uriBar, SWT.PUSH);
		toUri.setText("To URI...");
		toUri.addSelectionListener(new ExportUriListener(this));
		new Label(top, SWT.NONE).setText("Group:");
		groupCombo = new Combo(top, SWT.READ_ONLY | SWT.DROP_DOWN);
		groupCombo.setLayoutData(span(2));
		// saveChanges reads selectedGroupIndex rather than the combo, so the choice stays
		// available once the widgets are disposed.
		groupCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectedGroupIndex = groupCombo.getSelectionIndex();
			}
		});

		tabFolder = new TabContainer(area, false);
		GridData folderData = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Size hints for the tab area: 620 by 380 pixels.
		folderData.widthHint = 620;
		folderData.heightHint = 380;
		tabFolder.setLayoutData(folderData);
		tabFolder.addKeyListener(new TabKeyListener(this));

		// The server page is also kept in the tab field.
		tab = createServerTab();
		tabFolder.addItem("Server", tab);
		tabFolder.addItem("Authentication", createAuthenticationTab());
		tabFolder.addItem("SSL", createSslTab());
		tabFolder.addItem("SSH", createSshTab());
		tabFolder.addItem("Proxy", createProxyTab());
		tabFolder.addItem("Advanced", createAdvancedTab());
		tabFolder.addItem("MongoDB Tools", createToolsTab());
		tabFolder.setSelection(0);

		// reload touches controls on every tab, so it runs only after all seven tabs exist.
		reload();
		return area;
	}

	/**
	 * New page inside the tab container, with a grid of the given number of columns.
	 */
	private Composite page(int columns) {
		Composite page = new Composite(tabFolder, SWT.NONE);
		page.setLayout(new GridLayout(columns, false));
		return page;
	}

	/**
	 * Fills horizontally and spans the given number of grid columns.
	 */
	private static GridData span(int columns) {
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.horizontalSpan = columns;
		return data;
	}

	private static Label label(Composite parent, String text) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(text);
		return label;
	}

	/**
	 * Items are added in ReadPreferenceMode.values() order, so a selection index equals the
	 * ordinal that readPreference and reload use.
	 */
	private static Combo readPreferenceCombo(Composite parent) {
		Combo combo = new Combo(parent, SWT.READ_ONLY | SWT.DROP_DOWN);
		for (ReadPreferenceMode rp : ReadPreferenceMode.values()) {
			combo.add(rp.toString());
		}
		return combo;
	}

	/**
	 * Adds a password Text spanning span columns plus a toolbar button after it, so the pair fills
	 * span + 1 grid cells. toggle builds the button's listener from the dialog and the button's
	 * item.
	 */
	private Text passwordField(Composite parent, int span, java.util.function.BiFunction<ConnectionDialog, ToolItem, SelectionAdapter> toggle) {
		Text text = new Text(parent, SWT.BORDER | SWT.PASSWORD);
		text.setLayoutData(span(span));
		ToolBar bar = new ToolBar(parent, SWT.FLAT);
		ToolItem item = new ToolItem(bar, SWT.PUSH);
		item.setImage(IconRegistry.getIcon(IconKey.ShowPassword));
		item.addSelectionListener(toggle.apply(this, item));
		return text;
	}

	private Composite createServerTab() {
		Composite page = page(2);
		label(page, "Connection type:");
		// Descriptions are added in ConnectionType.values() order, so index equals ordinal for
		// selectedType and reload.
		typeCombo = new Combo(page, SWT.READ_ONLY | SWT.DROP_DOWN);
		for (ConnectionType type : ConnectionType.values()) {
			typeCombo.add(type.getDescription());
		}
		typeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		typeCombo.addSelectionListener(new ConnectionTypeListener(this));

		// StackLayout shows one of the four type panels at a time; refresh sets topControl from
		// the selected type.
		typeStack = new Composite(page, SWT.NONE);
		typeStack.setLayout(new StackLayout());
		GridData stackData = new GridData(SWT.FILL, SWT.FILL, true, true);
		stackData.horizontalSpan = 2;
		typeStack.setLayoutData(stackData);

		standalonePanel = new Composite(typeStack, SWT.NONE);
		standalonePanel.setLayout(new GridLayout(4, false));
		label(standalonePanel, "Server:");
		hostText = new Text(standalonePanel, SWT.BORDER);
		hostText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		label(standalonePanel, "Port:");
		portText = new Text(standalonePanel, SWT.BORDER);
		GridData portData = new GridData(SWT.FILL, SWT.CENTER, false, false);
		// Keeps the port field narrow (60 pixels) while the host field takes the rest of the row.
		portData.widthHint = 60;
		portText.setLayoutData(portData);

		replicaSetPanel = new Composite(typeStack, SWT.NONE);
		replicaSetPanel.setLayout(new GridLayout(2, false));
		label(replicaSetPanel, "Members:").setLayoutData(span(2));
		memberViewer = new TableViewer(replicaSetPanel, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
		memberViewer.setContentProvider(ArrayContentProvider.getInstance());
		memberViewer.setLabelProvider(new ServerLabelProvider(this));
		// The viewer's input is memberList itself, so list edits appear after
		// memberViewer.refresh().
		memberViewer.setInput(memberList);
		memberViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Composite memberButtons = new Composite(replicaSetPanel, SWT.NONE);
		memberButtons.setLayout(new GridLayout(1, true));
		memberButtons.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
		button(memberButtons, "Add", new AddMemberListener(this));
		button(memberButtons, "Remove", new RemoveMemberListener(this));
		// The Discover button's listener gets the dialog; at this point the dialog's handler runs
		// discoverMembers, and its subject is the member viewer.
		actionSubject = memberViewer;
		actionHandler = subject -> discoverMembers();
		button(memberButtons, "Discover", new DelegateActionListener(this));
		label(replicaSetPanel, "Replica set name:");
		replicaSetNameText = new Text(replicaSetPanel, SWT.BORDER);
		replicaSetNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		label(replicaSetPanel, "Read preference:");
		replicaSetReadPreferenceCombo = readPreferenceCombo(replicaSetPanel);

		shardedPanel = new Composite(typeStack, SWT.NONE);
		shardedPanel.setLayout(new GridLayout(2, false));
		label(shardedPanel, "mongos hosts:").setLayoutData(span(2));
		hostViewer = new TableViewer(shardedPanel, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
		hostViewer.setContentProvider(ArrayContentProvider.getInstance());
		hostViewer.setLabelProvider(new MongosHostLabelProvider(this));
		// As with members, the viewer's input is hostList itself.
		hostViewer.setInput(hostList);
		hostViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Composite hostButtons = new Composite(shardedPanel, SWT.NONE);
		hostButtons.setLayout(new GridLayout(1, true));
		hostButtons.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
		button(hostButtons, "Add", new AddHostListener(this));
		button(hostButtons, "Remove", new RemoveHostListener(this));
		label(shardedPanel, "Read preference:");
		shardedReadPreferenceCombo = readPreferenceCombo(shardedPanel);

		srvPanel = new Composite(typeStack, SWT.NONE);
		srvPanel.setLayout(new GridLayout(3, false));
		infoIconLabel = new InfoLabel(this, srvPanel, SWT.NONE);
		infoIconLabel.setImage(IconRegistry.getIcon(IconKey.Info));
		// New greyed Image made from the Info icon; it owns platform resources, hence the dispose
		// listener on the panel.
		disabledInfoImage = new Image(srvPanel.getDisplay(), IconRegistry.getIcon(IconKey.Info), SWT.IMAGE_DISABLE);
		srvPanel.addDisposeListener(e -> disabledInfoImage.dispose());
		Label info = label(srvPanel, "The servers are looked up in the DNS records of the seedlist host.");
		info.setLayoutData(span(2));
		// Empty labels fill the icon column, so each label/text pair lines up below the info text
		// in the three-column grid.
		label(srvPanel, "");
		label(srvPanel, "Seedlist host:");
		srvHostText = new Text(srvPanel, SWT.BORDER);
		srvHostText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		label(srvPanel, "");
		label(srvPanel, "Replica set name:");
		srvReplicaSetNameText = new Text(srvPanel, SWT.BORDER);
		srvReplicaSetNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		label(srvPanel, "");
		label(srvPanel, "Read preference:");
		srvReadPreferenceCombo = readPreferenceCombo(srvPanel);
		return page;
	}

	/**
	 * Push button that fills its cell horizontally and gets the given listener.
	 */
	private static Button button(Composite parent, String text, SelectionAdapter listener) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(text);
		button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		button.addSelectionListener(listener);
		return button;
	}

	private Composite createAuthenticationTab() {
		Composite page = page(3);
		label(page, "Authentication mode:");
		// Names are added in AuthMethod.values() order, so index equals ordinal for
		// selectedAuthMethod and reload.
		authModeCombo = new Combo(page, SWT.READ_ONLY | SWT.DROP_DOWN);
		for (AuthMethod method : AuthMethod.values()) {
			authModeCombo.add(method.toUserFriendlyName());
		}
		authModeCombo.setLayoutData(span(2));
		authModeCombo.addSelectionListener(new AuthModeListener(this));

		label(page, "User name:");
		userText = new Text(page, SWT.BORDER);
		userText.setLayoutData(span(2));
		label(page, "Password:");
		// One column for the text plus the toggle button completes the three-column row started by
		// the label.
		primaryPasswordText = passwordField(page, 1, PrimaryPasswordToggle::new);
		label(page, "Authentication DB:");
		databaseNameText = new Text(page, SWT.BORDER);
		databaseNameText.setLayoutData(span(2));
		databaseNameText.addModifyListener(new LeadingDollarStripper(this));

		// Horizontal separator across all three columns, between the basic fields and the Kerberos
		// fields.
		Label kerberos = new Label(page, SWT.SEPARATOR | SWT.HORIZONTAL);
		kerberos.setLayoutData(span(3));
		label(page, "Kerberos principal:");
		kerberosPrincipalText = new Text(page, SWT.BORDER);
		kerberosPrincipalText.setLayoutData(span(2));
		kerberosPrincipalText.addModifyListener(new UppercaseAfterAtListener(this));
		label(page, "Kerberos password:");
		kerberosPasswordText = passwordField(page, 1, KerberosPasswordToggle::new);
		defaultServiceNameCheckbox = new Button(page, SWT.CHECK);
		defaultServiceNameCheckbox.setText("Default service name");
		defaultServiceNameCheckbox.addSelectionListener(new DefaultServiceNameListener(this));
		// refresh enables the service name only in Kerberos mode while the default-name box is
		// unchecked.
		Text serviceNameText = new Text(page, SWT.BORDER);
		serviceNameText.setLayoutData(span(2));
		kerberosServiceNameText = serviceNameText;
		label(page, "Realm:");
		kerberosRealmText = new Text(page, SWT.BORDER);
		kerberosRealmText.setLayoutData(span(2));
		label(page, "KDC:");
		kerberosKdcText = new Text(page, SWT.BORDER);
		kerberosKdcText.setLayoutData(span(2));
		kerberosCanonicalizeButton = new Button(page, SWT.CHECK);
		kerberosCanonicalizeButton.setText("Canonicalize host name");
		kerberosCanonicalizeButton.setLayoutData(span(3));
		return page;
	}

	private Composite createSslTab() {
		Composite page = page(3);
		sslCheckbox = new Button(page, SWT.CHECK);
		sslCheckbox.setText("Use SSL protocol to connect");
		sslCheckbox.setLayoutData(span(3));
		sslCheckbox.addSelectionListener(new SslToggleListener(this));

		label(page, "Protocol:");
		// Protocols are added in SslTlsVersion.values() order, so reload can select sslTlsVersion
		// by its ordinal.
		protocolCombo = new Combo(page, SWT.READ_ONLY | SWT.DROP_DOWN);
		for (SslTlsVersion version : SslTlsVersion.values()) {
			protocolCombo.add(version.getProtocol());
		}
		protocolCombo.setLayoutData(span(2));
		protocolCombo.addSelectionListener(new ProtocolSelectionListener(this));

		acceptSelfSignedCheckbox = new Button(page, SWT.CHECK);
		acceptSelfSignedCheckbox.setText("Accept server self-signed SSL certificates");
		acceptSelfSignedCheckbox.setLayoutData(span(3));
		acceptSelfSignedCheckbox.addSelectionListener(new AcceptSelfSignedListener(this));

		// Checkbox, file text and Browse button share one row; onOwnRootCaChanged enables the text
		// and button.
		ownRootCaCheckbox = new Button(page, SWT.CHECK);
		ownRootCaCheckbox.setText("Use own Root CA file:");
		ownRootCaCheckbox.addSelectionListener(new OwnRootCaListener(this));
		rootCaFileText = new Text(page, SWT.BORDER);
		rootCaFileText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		rootCaBrowseButton = button(page, "Browse...", new RootCaFileBrowseListener(this));

		clientCertCheckbox = new Button(page, SWT.CHECK);
		clientCertCheckbox.setText("Use client certificate:");
		clientCertCheckbox.addSelectionListener(new ClientCertListener(this));
		clientCertFileText = new Text(page, SWT.BORDER);
		clientCertFileText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		clientCertBrowseButton = button(page, "Browse...", new ClientCertBrowseListener(this));

		clientKeyPasswordCheckbox = new Button(page, SWT.CHECK);
		clientKeyPasswordCheckbox.setText("Client key password:");
		clientKeyPasswordCheckbox.addSelectionListener(new ClientKeyPasswordListener(this));
		clientKeyPasswordText = passwordField(page, 1, ClientKeyPasswordToggle::new);

		allowInvalidHostnamesCheckbox = new Button(page, SWT.CHECK);
		allowInvalidHostnamesCheckbox.setText("Allow invalid hostnames");
		allowInvalidHostnamesCheckbox.setLayoutData(span(3));
		allowInvalidHostnamesCheckbox.addSelectionListener(new AllowInvalidHostnamesListener(this));
		return page;
	}

	private Composite createSshTab() {
		Composite page = page(1);
		// SSH settings live in sshPanel: reload hands it the connection's advanced settings, and
		// applyInput calls save before reading them back.
		sshPanel = new SelectionAwareComposite(this, page);
		return page;
	}

	private Composite createProxyTab() {
		Composite page = page(1);
		proxyCheckbox = new Button(page, SWT.CHECK);
		proxyCheckbox.setText("Connect through a proxy");
		proxyCheckbox.addSelectionListener(new ProxyToggleListener(this));
		customProxyCheckbox = new Button(page, SWT.CHECK);
		customProxyCheckbox.setText("Use this proxy instead of the global proxy settings:");
		customProxyCheckbox.addSelectionListener(new ProxyEnableListener(this));
		// Custom proxy fields; updateProxyControls and refresh enable this panel only while both
		// proxy checkboxes are checked.
		customProxyPanel = new Composite(page, SWT.NONE);
		customProxyPanel.setLayout(new GridLayout(4, false));
		customProxyPanel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		label(customProxyPanel, "Protocol:");
		proxyProtocolCombo = new Combo(customProxyPanel, SWT.READ_ONLY | SWT.DROP_DOWN);
		// Only HTTP and SOCKS are offered; reload shows HTTP for a connection with proxy type
		// NONE, and applyInput maps the text back with ObjectSetting.fromText.
		proxyProtocolCombo.setItems(ObjectSetting.HTTP.getText(), ObjectSetting.SOCKS.getText());
		proxyProtocolCombo.setLayoutData(span(3));
		label(customProxyPanel, "Host:");
		proxyHostText = new Text(customProxyPanel, SWT.BORDER);
		proxyHostText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		label(customProxyPanel, "Port:");
		proxyPortText = new Text(customProxyPanel, SWT.BORDER);
		GridData portData = new GridData(SWT.FILL, SWT.CENTER, false, false);
		portData.widthHint = 60;
		proxyPortText.setLayoutData(portData);
		return page;
	}

	private Composite createAdvancedTab() {
		Composite page = page(2);
		readOnlyCheckbox = new Button(page, SWT.CHECK);
		readOnlyCheckbox.setText("Read-only connection");
		readOnlyCheckbox.setLayoutData(span(2));
		readOnlyCheckbox.addSelectionListener(new ReadOnlyConnectionListener(this));
		label(page, "Connect timeout (ms):");
		connectTimeoutText = new Text(page, SWT.BORDER);
		connectTimeoutText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		label(page, "Socket timeout (ms):");
		socketTimeoutText = new Text(page, SWT.BORDER);
		socketTimeoutText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		label(page, "Application name:");
		appNameText = new Text(page, SWT.BORDER);
		appNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// The choice goes into resetColor rather than into the connection, and callers read it
		// through shouldResetColor.
		Button resetColorButton = new Button(page, SWT.CHECK);
		resetColorButton.setText("Reset the connection's colors");
		resetColorButton.setLayoutData(span(2));
		resetColorButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				resetColor = resetColorButton.getSelection();
			}
		});
		return page;
	}

	private Composite createToolsTab() {
		Composite page = page(1);
		defaultToolsCheckbox = new Button(page, SWT.CHECK);
		defaultToolsCheckbox.setText("Use the MongoDB tools set in Preferences");
		// Checked means the tool paths from Preferences are used, so the per-connection tool page
		// is disabled.
		defaultToolsCheckbox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				toolsPage.setEnabled(!defaultToolsCheckbox.getSelection());
			}
		});
		toolsPage.createControl(page).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		return page;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Test Connection is not the default button; Save is, so Enter saves.
		Button test = createButton(parent, TEST_ID, "Test Connection", false);
		test.addSelectionListener(new TestConnectionListener(this));
		createButton(parent, IDialogConstants.OK_ID, "Save", true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected void okPressed() {
		// Invalid input shows a message and keeps the dialog open; validateInput runs inside
		// applyInput before anything is written.
		try {
			applyInput();
		} catch (Exception e) {
			showError(e);
			return;
		}
		// Runs after the input was written into the copy, so a false result keeps the dialog open
		// with the copy already updated.
		if (beforeSaveCheck != null && !beforeSaveCheck.getAsBoolean()) {
			return;
		}
		super.okPressed();
	}

	// --- loading and applying

	/** Shows the connection being edited in the form. */
	public void reload() {
		MongoConnectionInfo c = connection;
		nameText.setText(c.getName());
		// Rebuilds the group combo: index 0 is "(none)" and group i goes to index i + 1, selected
		// when its id equals the parent id. If several groups match, the last one wins; if none
		// does, "(none)" stays selected.
		groupCombo.removeAll();
		groupCombo.add("(none)");
		selectedGroupIndex = 0;
		for (int i = 0; i < groups.size(); i++) {
			ConnectionNode group = (ConnectionNode) groups.get(i);
			groupCombo.add(group.getName());
			if (Objects.equals(group.getId(), c.getParentId())) {
				selectedGroupIndex = i + 1;
			}
		}
		groupCombo.select(selectedGroupIndex);

		// Selecting by ordinal works only because the combo was filled in values() order.
		typeCombo.select(c.getConnectionType().ordinal());
		DBServerDescription standalone = c.getStandaloneServer();
		// Without a standalone server, the host is empty and the port shows 27017.
		hostText.setText(standalone == null || standalone.getHost() == null ? "" : standalone.getHost());
		portText.setText(standalone == null ? "27017" : String.valueOf(standalone.getPort()));
		// The lists are refilled in place because the viewers hold them as input; both viewers are
		// refreshed afterwards.
		memberList.clear();
		memberList.addAll(c.getReplicaSetServers());
		replicaSetNameText.setText(Objects.toString(c.getReplicaSetName(), ""));
		replicaSetReadPreferenceCombo.select(c.getReplicaSetReadPreference().ordinal());
		hostList.clear();
		hostList.addAll(c.getShardedClusterHosts());
		shardedReadPreferenceCombo.select(c.getShardedClusterReadPreference().ordinal());
		srvHostText.setText(Objects.toString(c.getSrvServer(), ""));
		srvReplicaSetNameText.setText(Objects.toString(c.getSrvReplicaSetName(), ""));
		srvReadPreferenceCombo.select(c.getSrvReplicaSetReadPreference().ordinal());
		memberViewer.refresh();
		hostViewer.refresh();

		authModeCombo.select(c.getAuthenticationMode().ordinal());
		// The connection has one user name field: it is shown as the Kerberos principal in
		// Kerberos mode and as the user name otherwise.
		boolean kerberos = c.getAuthenticationMode() == AuthMethod.KERBEROS;
		userText.setText(kerberos ? "" : c.getUserName());
		kerberosPrincipalText.setText(kerberos ? c.getUserName() : "");
		// Password fields always start empty; a saved secret shows only as the "(saved)" hint on
		// the field of the current mode.
		primaryPasswordText.setText("");
		kerberosPasswordText.setText("");
		String saved = c.getCredentials().isNotEmpty() ? "(saved)" : "";
		primaryPasswordText.setMessage(kerberos ? "" : saved);
		kerberosPasswordText.setMessage(kerberos ? saved : "");
		databaseNameText.setText(Objects.toString(c.getUserDatabase(), ""));
		defaultServiceNameCheckbox.setSelection(c.isKerberosServiceNameUnset());
		((Text) kerberosServiceNameText).setText(Objects.toString(c.getKerberosServiceName(), ""));
		kerberosRealmText.setText(Objects.toString(c.getKerberosRealm(), ""));
		kerberosKdcText.setText(Objects.toString(c.getKerberosKdc(), ""));
		kerberosCanonicalizeButton.setSelection(c.isKerberosHostnameCanonicalization());

		sslCheckbox.setSelection(c.getUseSsl());
		sslTlsVersion = c.getSslTlsVersion() == null ? SslTlsVersion.TLS : c.getSslTlsVersion();
		protocolCombo.select(sslTlsVersion.ordinal());
		// ACCEPT_ANY checks the self-signed box, FROM_FILE checks the own Root CA box, and any
		// other preference leaves both unchecked.
		acceptSelfSignedCheckbox.setSelection(c.getCertPreference() == CertificatePreference.ACCEPT_ANY);
		ownRootCaCheckbox.setSelection(c.getCertPreference() == CertificatePreference.FROM_FILE);
		rootCaFileText.setText(Objects.toString(c.getRootCaCertPath(), ""));
		// The client certificate box is checked exactly when a non-empty certificate path is
		// saved.
		clientCertCheckbox.setSelection(!Objects.toString(c.getClientCertPath(), "").isEmpty());
		clientCertFileText.setText(Objects.toString(c.getClientCertPath(), ""));
		clientKeyPasswordCheckbox.setSelection(c.isUseClientCertPassword());
		clientKeyPasswordText.setText("");
		clientKeyPasswordText.setMessage(c.getSslSettings().isNotEmpty() ? "(saved)" : "");
		allowInvalidHostnamesCheckbox.setSelection(c.allowInvalidHostnames);
		// Cached for applyInput, which writes this field rather than the checkbox.
		allowInvalidHostnamesCheckboxSelected = allowInvalidHostnamesCheckbox.getSelection();

		sshPanel.setAdvancedSettings(c.getAdvancedSettings());

		// Server type NONE unchecks the proxy box, CUSTOM also checks the custom box, and any
		// other value means the global proxy settings.
		proxyCheckbox.setSelection(c.getServerType() != ListSetting.NONE);
		customProxyCheckbox.setSelection(c.getServerType() == ListSetting.CUSTOM);
		proxyProtocolCombo.setText(c.getProxyType() == ObjectSetting.NONE ? ObjectSetting.HTTP.getText() : c.getProxyType().getText());
		proxyHostText.setText(Objects.toString(c.getProxyHost(), ""));
		// A saved port of 0 is shown as an empty field.
		proxyPortText.setText(c.getProxyPort() == 0 ? "" : String.valueOf(c.getProxyPort()));

		readOnlyCheckbox.setSelection(c.isReadOnly());
		readOnlyCheckboxSelected = c.isReadOnly();
		connectTimeoutText.setText(String.valueOf(c.getConnectTimeout()));
		socketTimeoutText.setText(String.valueOf(c.getSocketTimeout()));
		appNameText.setText(Objects.toString(c.getAppName(), ""));

		defaultToolsCheckbox.setSelection(c.isUseDefaultToolPaths());
		toolsPage.load(c);
		// The tool page is editable only when the connection doesn't use the preference paths.
		toolsPage.setEnabled(!c.isUseDefaultToolPaths());

		// refresh runs last, so visibility and enablement follow the values just loaded.
		refresh();
	}

	/** Updates which controls are shown and enabled from the current input. */
	public void refresh() {
		ConnectionType type = selectedType();
		Composite top;
		// No selection or an unlisted type falls back to the standalone panel.
		switch (type) {
			case REPLICA_SET:
				top = replicaSetPanel;
				break;
			case SHARDED_CLUSTER:
				top = shardedPanel;
				break;
			case DNS_SEEDLIST:
				top = srvPanel;
				break;
			default:
				top = standalonePanel;
				break;
		}
		((StackLayout) typeStack.getLayout()).topControl = top;
		// Setting topControl alone doesn't redraw the stack; layout() shows the new panel.
		typeStack.layout();

		AuthMethod auth = selectedAuthMethod();
		// SHA1, SHA256 and LDAP take a user and a password; X509 takes a user only; only SHA1 and
		// SHA256 take an authentication DB; the Kerberos fields are enabled only for KERBEROS.
		boolean basic = auth == AuthMethod.SHA1 || auth == AuthMethod.SHA256 || auth == AuthMethod.LDAP;
		userText.setEnabled(basic || auth == AuthMethod.X509);
		primaryPasswordText.setEnabled(basic);
		databaseNameText.setEnabled(auth == AuthMethod.SHA1 || auth == AuthMethod.SHA256);
		boolean kerberos = auth == AuthMethod.KERBEROS;
		kerberosPrincipalText.setEnabled(kerberos);
		kerberosPasswordText.setEnabled(kerberos);
		defaultServiceNameCheckbox.setEnabled(kerberos);
		kerberosServiceNameText.setEnabled(kerberos && !defaultServiceNameCheckbox.getSelection());
		kerberosRealmText.setEnabled(kerberos);
		kerberosKdcText.setEnabled(kerberos);
		kerberosCanonicalizeButton.setEnabled(kerberos);

		// The SSL chain sets the certificate controls from the current checkboxes; the proxy calls
		// set the custom proxy controls.
		onSslChanged(sslCheckbox.getSelection());
		updateProxyControls(proxyCheckbox.getSelection());
		customProxyPanel.setEnabled(customProxyCheckbox.getSelection() && proxyCheckbox.getSelection());
	}

	private ConnectionType selectedType() {
		int index = typeCombo.getSelectionIndex();
		// No selection (-1) maps to ConnectionType.DEFAULT; otherwise the index is the ordinal.
		return index < 0 ? ConnectionType.DEFAULT : ConnectionType.values()[index];
	}

	private AuthMethod selectedAuthMethod() {
		int index = authModeCombo.getSelectionIndex();
		// No selection maps to AuthMethod.DEFAULT, the same way selectedType works.
		return index < 0 ? AuthMethod.DEFAULT : AuthMethod.values()[index];
	}

	private static ReadPreferenceMode readPreference(Combo combo) {
		int index = combo.getSelectionIndex();
		// Used for all three read preference combos; no selection maps to
		// ReadPreferenceMode.DEFAULT.
		return index < 0 ? ReadPreferenceMode.DEFAULT : ReadPreferenceMode.values()[index];
	}

	/**
	 * Checks the input without changing the connection.
	 *
	 * @throws IllegalArgumentException describing the first invalid input
	 */
	public void validateInput() {
		// Checks run in this order, and the first failure throws, so each message names one
		// problem.
		if (nameText.getText().trim().isEmpty()) {
			throw new IllegalArgumentException("Please enter a connection name.");
		}
		// Only the fields of the chosen type are checked; values kept for other types aren't.
		switch (selectedType()) {
			case STANDALONE:
				if (hostText.getText().trim().isEmpty()) {
					throw new IllegalArgumentException("Please enter the server.");
				}
				parsePort(portText.getText(), "server port");
				break;
			case REPLICA_SET:
				if (memberList.isEmpty()) {
					throw new IllegalArgumentException("Please add at least one replica set member.");
				}
				break;
			case SHARDED_CLUSTER:
				if (hostList.isEmpty()) {
					throw new IllegalArgumentException("Please add at least one mongos host.");
				}
				break;
			case DNS_SEEDLIST:
				if (srvHostText.getText().trim().isEmpty()) {
					throw new IllegalArgumentException("Please enter the seedlist host.");
				}
				break;
		}
		// A Root CA file is required only with SSL on, own Root CA checked and self-signed not
		// accepted; in applyInput, accepting self-signed also wins over own Root CA.
		if (sslCheckbox.getSelection() && ownRootCaCheckbox.getSelection() && !acceptSelfSignedCheckbox.getSelection()
				&& rootCaFileText.getText().trim().isEmpty()) {
			throw new IllegalArgumentException("Please select the Root CA file.");
		}
		if (sslCheckbox.getSelection() && clientCertCheckbox.getSelection() && clientCertFileText.getText().trim().isEmpty()) {
			throw new IllegalArgumentException("Please select the client certificate file.");
		}
		// Proxy host and port are checked only for a custom proxy.
		if (proxyCheckbox.getSelection() && customProxyCheckbox.getSelection()) {
			if (proxyHostText.getText().trim().isEmpty()) {
				throw new IllegalArgumentException("Please enter the proxy host.");
			}
			parsePort(proxyPortText.getText(), "proxy port");
		}
		// Both timeouts are checked for every connection type.
		parseNumber(connectTimeoutText.getText(), "connect timeout");
		parseNumber(socketTimeoutText.getText(), "socket timeout");
	}

	private static int parsePort(String text, String what) {
		// Accepts 1 to 65535; a null result or an out-of-range value raises
		// IllegalArgumentException with the raw text, for example "Invalid proxy port: 70000".
		Integer port = DBServerDescription.parsePort(text.trim());
		if (port == null || port < 1 || port > 65535) {
			throw new IllegalArgumentException("Invalid " + what + ": " + text);
		}
		return port;
	}

	private static int parseNumber(String text, String what) {
		try {
			// Any non-negative int passes, including 0. A negative value is thrown into the same
			// catch as unparsable text, so "-5" and "abc" both give "Invalid connect timeout: ..."
			// when called for the connect timeout.
			int value = Integer.parseInt(text.trim());
			if (value < 0) {
				throw new NumberFormatException();
			}
			return value;
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Invalid " + what + ": " + text);
		}
	}

	/**
	 * Validates the input and writes it into the connection. Empty password fields keep the saved
	 * passwords.
	 */
	public void applyInput() {
		// Validation comes first, so the parse calls below don't fail on the texts it already
		// accepted.
		validateInput();
		// The SSH panel saves its state before getAdvancedSettings is read further down.
		sshPanel.save();
		MongoConnectionInfo c = connection;
		c.setName(nameText.getText().trim());

		ConnectionType type = selectedType();
		c.setConnectionType(type);
		// Only the DNS seedlist type uses the SRV connection string format.
		c.setConnectionStringFormat(type == ConnectionType.DNS_SEEDLIST ? ConnectionStringFormat.SRV : ConnectionStringFormat.STANDARD);
		// The standalone server is replaced only for STANDALONE, while member, mongos and SRV
		// settings are written for every type, so switching types keeps the other types' values.
		if (type == ConnectionType.STANDALONE) {
			c.setStandaloneServer(new DBServerDescription(hostText.getText().trim(), parsePort(portText.getText(), "server port")));
		}
		c.setServers(new ArrayList<>(memberList));
		c.setReplicaSetName(replicaSetNameText.getText().trim());
		c.setReplicaSetReadPreference(readPreference(replicaSetReadPreferenceCombo));
		c.setShardedClusterHosts(new ArrayList<>(hostList));
		c.setShardedClusterReadPreference(readPreference(shardedReadPreferenceCombo));
		c.setSrvServer(srvHostText.getText().trim());
		c.setSrvReplicaSetName(srvReplicaSetNameText.getText().trim());
		c.setSrvReplicaSetReadPreference(readPreference(srvReadPreferenceCombo));

		AuthMethod auth = selectedAuthMethod();
		c.setAuthenticationMode(auth);
		if (auth == AuthMethod.KERBEROS) {
			c.setUserName(kerberosPrincipalText.getText().trim());
			if (!kerberosPasswordText.getText().isEmpty()) {
				c.setPassword(kerberosPasswordText.getText().toCharArray(), true);
			}
			// The default service name comes from MongoConnectionInfo when the default box is
			// checked; otherwise the typed name is used.
			c.setKerberosServiceName(defaultServiceNameCheckbox.getSelection() ? MongoConnectionInfo.getDefaultKerberosServiceName() : ((Text) kerberosServiceNameText).getText().trim());
			c.setKerberosRealm(kerberosRealmText.getText().trim());
			c.setKerberosKdc(kerberosKdcText.getText().trim());
			c.setKerberosHostnameCanonicalization(kerberosCanonicalizeButton.getSelection());
		} else {
			// With no authentication, the user name is blanked.
			c.setUserName(auth == AuthMethod.NONE ? "" : userText.getText().trim());
			if (!primaryPasswordText.getText().isEmpty()) {
				c.setPassword(primaryPasswordText.getText().toCharArray(), true);
			}
		}
		// With no authentication, the credentials are replaced by an empty SecretChars, dropping
		// any saved password.
		if (auth == AuthMethod.NONE) {
			c.setCredentials(new t3.utils.keystore.SecretChars());
		}
		// An empty authentication DB is stored as "admin".
		c.setUserDatabase(databaseNameText.getText().trim().isEmpty() ? "admin" : databaseNameText.getText().trim());

		c.setUseSsl(sslCheckbox.getSelection());
		c.setSslTlsVersionFromProtocol(sslTlsVersion == null ? SslTlsVersion.TLS.getProtocol() : sslTlsVersion.getProtocol());
		// Accepting self-signed certificates takes precedence over own Root CA when both boxes are
		// checked.
		if (acceptSelfSignedCheckbox.getSelection()) {
			c.setCertPreference(CertificatePreference.ACCEPT_ANY);
		} else if (ownRootCaCheckbox.getSelection()) {
			c.setCertPreference(CertificatePreference.FROM_FILE);
		} else {
			c.setCertPreference(CertificatePreference.DEFAULT);
		}
		// The Root CA path is stored even when it isn't used.
		c.setRootCaCertPath(rootCaFileText.getText().trim());
		// Unchecking the client certificate box stores an empty path.
		c.setClientCertPath(clientCertCheckbox.getSelection() ? clientCertFileText.getText().trim() : "");
		c.setUseClientCertPassword(clientKeyPasswordCheckbox.getSelection());
		if (!clientKeyPasswordText.getText().isEmpty()) {
			c.setSslPassword(clientKeyPasswordText.getText().toCharArray(), true);
		}
		// Written from the cached field rather than the checkbox.
		c.setAllowInvalidHostnames(allowInvalidHostnamesCheckboxSelected);

		c.setAdvancedSettings(sshPanel.getAdvancedSettings());

		// NONE disables the proxy, CUSTOM stores protocol, host and port, and DEFAULT uses the
		// global settings; in the non-custom cases, the stored host and port stay untouched.
		if (!proxyCheckbox.getSelection()) {
			c.setServerType(ListSetting.NONE);
		} else if (customProxyCheckbox.getSelection()) {
			c.setServerType(ListSetting.CUSTOM);
			c.setProxyType(ObjectSetting.fromText(proxyProtocolCombo.getText()));
			c.setProxyHost(proxyHostText.getText().trim());
			c.setProxyPort(parsePort(proxyPortText.getText(), "proxy port"));
		} else {
			c.setServerType(ListSetting.DEFAULT);
		}

		// The read-only flag comes from the cached field, like the invalid-hostnames flag.
		c.setReadOnly(readOnlyCheckboxSelected);
		c.setConnectTimeout(parseNumber(connectTimeoutText.getText(), "connect timeout"));
		c.setSocketTimeout(parseNumber(socketTimeoutText.getText(), "socket timeout"));
		// An empty application name is stored as null.
		c.setAppName(appNameText.getText().trim().isEmpty() ? null : appNameText.getText().trim());

		c.setUseDefaultToolPaths(defaultToolsCheckbox.getSelection());
		// Tool paths are saved only when the preference paths aren't used; otherwise the stored
		// per-connection paths stay as they were.
		if (!defaultToolsCheckbox.getSelection()) {
			toolsPage.saveTo(c);
		}
	}

	/** Replaces the form with the connection described by a connection string. */
	public void importUri(String uri, boolean keepName) {
		MongoConnectionInfo parsed;
		try {
			// A URI that fails to parse shows a message and leaves the form and the connection
			// unchanged.
			parsed = ConnectionStringCodec.parseUri(uri);
		} catch (IllegalArgumentException e) {
			showError(e);
			return;
		}
		// The parsed connection supplies only the settings; id and parent group stay those of the
		// edited connection.
		parsed.setId(connection.getId());
		parsed.setParentId(connection.getParentId());
		// keepName keeps a non-empty typed name; an empty field lets the URI's name stand.
		if (keepName && !nameText.getText().trim().isEmpty()) {
			parsed.setName(nameText.getText().trim());
		}
		// reload overwrites every field, so unsaved edits on other tabs are replaced by the parsed
		// values.
		connection = parsed;
		reload();
	}

	// --- server lists

	public void addHost(DBServerDescription server) {
		// A server equal to one already listed is skipped; the viewer isn't refreshed here.
		if (!hostList.contains(server)) {
			hostList.add(server);
		}
	}

	public void addMember(DBServerDescription server) {
		// Duplicate members are skipped, and the viewer isn't refreshed, as in addHost.
		if (!memberList.contains(server)) {
			memberList.add(server);
		}
	}

	/** Puts the given server first in the replica set member list; null leaves the list as it is. */
	public void setFirstServer(DBServerDescription server) {
		if (server != null) {
			// Removing and then inserting at 0 moves an existing member to the front, for example
			// [a, b, c] with b gives [b, a, c]; a server not yet listed is added at the front.
			memberList.remove(server);
			memberList.add(0, server);
			memberViewer.refresh();
		}
	}

	public void setSelectedServer(DBServerDescription server) {
		if (server != null) {
			// Selects the server in the member table and scrolls it into view.
			memberViewer.setSelection(new org.eclipse.jface.viewers.StructuredSelection(server), true);
		}
	}

	/** Replaces the member list with the members a live connection reports. */
	private void discoverMembers() {
		try {
			// The form is written into the connection first, so discovery uses the current
			// settings; invalid input stops here with a message.
			applyInput();
		} catch (Exception e) {
			showError(e);
			return;
		}
		// Tabs and Save stay disabled until the discovery callback runs.
		setInputEnabled(false);
		setConnectEnabled(false);
		connection.discoverReplicaSet(getShell(), connectionService, result -> {
			// The callback may arrive after the dialog was closed; then it touches nothing.
			if (getShell() == null || getShell().isDisposed()) {
				return;
			}
			ConnectResult discovery = (ConnectResult) result;
			// Members are replaced only for a direct result that has settings; otherwise the list
			// stays. Each reported member becomes a new DBServerDescription with its host and
			// port.
			if (discovery.isDirect() && discovery.getSettings() != null) {
				memberList.clear();
				for (Object member : discovery.getSettings().getReplicaSetMembers()) {
					memberList.add(new DBServerDescription(((DBServerDescription) member).getHost(), ((DBServerDescription) member).getPort()));
				}
				memberViewer.refresh();
				// The replica set name is read back from the connection after discovery.
				replicaSetNameText.setText(Objects.toString(connection.getReplicaSetName(), ""));
			}
			// Input and Save are re-enabled whatever discovery returned, as long as the dialog is
			// still open.
			setInputEnabled(true);
			setConnectEnabled(true);
		});
	}

	// --- state of the controls

	public void setButtonsEnabled(boolean enabled) {
		// Test, Save and Cancel are handled alike; a button that doesn't exist yet or is disposed
		// is skipped.
		for (int id : new int[] {TEST_ID, IDialogConstants.OK_ID, IDialogConstants.CANCEL_ID}) {
			Button button = getButton(id);
			if (button != null && !button.isDisposed()) {
				button.setEnabled(enabled);
			}
		}
	}

	public void setInputEnabled(boolean enabled) {
		// Enables or disables all tabs at once, skipping a missing or disposed container.
		if (tabFolder != null && !tabFolder.isDisposed()) {
			tabFolder.setEnabled(enabled);
		}
	}

	public void setConnectEnabled(boolean enabled) {
		// Only Save is affected; Test and Cancel stay as they are.
		Button ok = getButton(IDialogConstants.OK_ID);
		if (ok != null && !ok.isDisposed()) {
			ok.setEnabled(enabled);
		}
	}

	public void setTested(boolean tested) {
		this.tested = tested;
	}

	public void setTestsRun(boolean tested) {
		// Sets the same flag as setTested.
		setTested(tested);
	}

	public boolean isTested() {
		return tested;
	}

	public void showError(Exception e) {
		Logger.debug(e, "Invalid connection settings");
		// Falls back to toString when the exception has no message, so the box always shows some
		// text.
		MessageDialog.openError(getShell(), "Connection Settings", e.getMessage() == null ? e.toString() : e.getMessage());
	}

	void onSslChanged(boolean sslEnabled) {
		// Start of the SSL enable chain: each later step reads enabled states set by the step
		// before, so these calls must stay in this order.
		protocolCombo.setEnabled(sslEnabled);
		acceptSelfSignedCheckbox.setEnabled(sslEnabled);
		// Certificates are validated unless self-signed ones are accepted.
		onValidateCertificatesChanged(!acceptSelfSignedCheckbox.getSelection());
		clientCertCheckbox.setEnabled(sslEnabled);
		onClientCertChanged(clientCertCheckbox.getSelection());
		allowInvalidHostnamesCheckbox.setEnabled(sslEnabled);
	}

	/** @param validate whether server certificates are validated */
	void onValidateCertificatesChanged(boolean validate) {
		// Example: with SSL on and self-signed accepted, own Root CA is disabled and so, through
		// onOwnRootCaChanged, are the file text and Browse button, even if the box stays checked.
		boolean enabled = sslCheckbox.getSelection() && validate;
		ownRootCaCheckbox.setEnabled(enabled);
		onOwnRootCaChanged(ownRootCaCheckbox.getSelection());
	}

	/** @param ownRootCa whether the Root CA file is used */
	void onOwnRootCaChanged(boolean ownRootCa) {
		// Reads ownRootCaCheckbox.isEnabled(), so the result is right only after
		// onValidateCertificatesChanged has set that state.
		boolean enabled = ownRootCaCheckbox.isEnabled() && ownRootCa;
		rootCaFileText.setEnabled(enabled);
		rootCaBrowseButton.setEnabled(enabled);
	}

	/** @param clientCertificate whether a client certificate is used */
	void onClientCertChanged(boolean clientCertificate) {
		// The file text, Browse button and key password box need SSL on and the client certificate
		// box checked.
		boolean enabled = sslCheckbox.getSelection() && clientCertificate;
		clientCertFileText.setEnabled(enabled);
		clientCertBrowseButton.setEnabled(enabled);
		clientKeyPasswordCheckbox.setEnabled(enabled);
		onClientKeyPasswordChanged(clientKeyPasswordCheckbox.getSelection());
	}

	/** @param keyPassword whether the client key is protected by a password */
	void onClientKeyPasswordChanged(boolean keyPassword) {
		// The key password text follows the key password box, but only while that box itself is
		// enabled.
		clientKeyPasswordText.setEnabled(clientKeyPasswordCheckbox.isEnabled() && keyPassword);
	}

	void updateProxyControls(boolean proxyEnabled) {
		customProxyCheckbox.setEnabled(proxyEnabled);
		// The custom panel needs both the proxy and the custom proxy box; refresh applies the same
		// rule again.
		customProxyPanel.setEnabled(proxyEnabled && customProxyCheckbox.getSelection());
	}
}
