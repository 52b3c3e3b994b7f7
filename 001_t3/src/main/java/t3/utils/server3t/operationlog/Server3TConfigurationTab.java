/*
 * Builds a scrollable settings page for the Server 3T connection, prefilled from AppProperties:
 * status line, host and port, certificate option, SSH panel, and proxy mode with custom proxy
 * fields. testConnection copies the controls into fields with readInputs, checks them with
 * validateInputs, then pings the server on a background executor and, only on success, persists
 * that copy with saveConfiguration and refreshes the status on the UI thread. Those fields are the
 * state shared by validation, the worker and saving. Registry usage reports also update the
 * status, and resetConfiguration clears the use flag.
 */
package t3.utils.server3t.operationlog;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.io.IOException;
import java.net.Proxy;
import java.util.Optional;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;

import t3.common.lic.account.LicenseManager;
import t3.utils.AppLicense;
import t3.utils.NamedThread;
import t3.utils.Platform;
import t3.utils.appprops.AppProperties;
import app.utils.connman.ConnectionContext;
import t3.utils.connman.version.DottedVersion;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.preferences.ApplyResult;
import t3.utils.online.client.OnlineClient;
import t3.utils.online.probe.ServerRequest;
import t3.utils.online.probe.PingResponse;
import t3.utils.proxy.ObjectSetting;
import t3.utils.proxy.ProxySettings;
import t3.utils.server3t.ServerStateRegistry;
import t3.utils.server3t.ServerDeliveryState;
import t3.utils.server3t.SignedUsageReport;
import t3.utils.ssh.SshPanel;
import t3.utils.ssh.SshSettings;
import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.WidgetFactory;

/**
 * Configuration tab for the Server 3T connection, SSH and proxy settings.
 */
public final class Server3TConfigurationTab extends Composite implements ArchiveImportPage {

    /**
     * Bold variant of the parent's font for section headings; it stays null when the parent font
     * has no data, and is disposed with this composite.
     */
    private Font font;

    private Link statusLink;

    private Text hostText;
    private Text portText;
    private Button acceptAnySslButton;

    // proxy mode radio buttons
    private Button defaultProxyButton;
    private Button customProxyButton;
    private Button directProxyButton;

    private Combo proxyProtocolCombo;
    private Text proxyHostText;
    private Text proxyPortText;

    private SshPanel authWidget;
    private Button testButton;

    /**
     * Snapshot of the controls, written only by readInputs and read by validation, the background
     * test and saveConfiguration; edits made after a snapshot are not seen until the next
     * readInputs.
     */
    private String host;
    private String portString;
    /**
     * 0 means the port text was empty or not a number; validateInputs rejects it.
     */
    private int port = 0;
    private boolean acceptAnySsl;

    private SshSettings auth;

    /**
     * One of "none", "custom" or "default", as mapped from the radio buttons by readInputs.
     */
    private String proxyMode;
    private ObjectSetting proxyProtocol;
    private String proxyHost;
    private String proxyPortString;
    /**
     * Same 0-for-unparsed rule as port; it is range-checked only in custom mode.
     */
    private int proxyPort = 0;

    /**
     * Returns the tab restored from saved state for this parent when ArchiveImportPage.restore
     * finds one; otherwise builds a fresh tab and calls initialize on it.
     */
    public static Server3TConfigurationTab getInstance(Composite parent) {
        StateParams actionStateKey = new StateParams("parent", parent);
        Server3TConfigurationTab tab = ArchiveImportPage.restore(Server3TConfigurationTab.class, actionStateKey);
        if (tab == null) {
            tab = new Server3TConfigurationTab(parent);
            tab.initialize();
        }

        return tab;
    }

    public Server3TConfigurationTab(Composite parent) {
        super(parent, SWT.NONE);
        buildUi(this);
    }

    /**
     * Restore path: builds the full UI on the parent carried in the params under "parent", then
     * calls restoreBaseState; the state argument is not read here.
     */
    public Server3TConfigurationTab(Server3TConfigurationTabState state, StateParams o) {
        this((Composite) o.get("parent"));
        restoreBaseState();
    }

    /**
     * Creates a port field about 50 pixels wide, prefilled only with a value in 1..65535.
     */
    private Text createPortText(Composite parent, int defaultValue) {
        Text portText = (Text) WidgetFactory.TextFactory.create(parent);
        portText.setLayoutData(LayoutDataBuilder.fillDefaults()
            .hint(50, SWT.DEFAULT)
            .create());
        // A default of 0 or 70000 leaves the field empty, while 8080 is shown as "8080".
        if (defaultValue > 0 && defaultValue <= 65535) {
            portText.setText(Integer.toString(defaultValue));
        }
        // Five characters fit any valid port; a value such as 99999 still fits here and is
        // rejected later by the range check.
        portText.setTextLimit(5);
        return portText;
    }

    /**
     * Radio button spanning all four grid columns with a small top indent.
     */
    private Button createOptionButton(Composite parent, String title, String toolTipText) {
        Button button = new Button(parent, SWT.RADIO);
        button.setLayoutData(LayoutDataBuilder.fillDefaults()
            .span(4, 1)
            .indent(0, 4)
            .create());
        button.setText(title);
        button.setToolTipText(toolTipText);

        // Every proxy radio gets the same listener type, each bound to this tab.
        button.addSelectionListener(new ConnectionSettingsFirstActionListener(this));

        return button;
    }

    private void buildUi(Composite parent) {
        {
            // This composite is both the page and the parent of the scrolled area, so it fills its
            // container with no margins or spacing.
            parent.setLayoutData(LayoutDataBuilder.fillDefaults()
                .grab(true, true)
                .create());
            parent.setLayout(LayoutBuilder.fillDefaults()
                .margins(0, 0)
                .spacing(0, 0)
                .create());

            // Vertical scrolling only; the width follows the tab because of setExpandHorizontal
            // below.
            final ScrolledComposite s = new ScrolledComposite(parent, SWT.V_SCROLL);
            s.setLayoutData(LayoutDataBuilder.swtDefaults()
                .grab(true, true)
                .align(SWT.FILL, SWT.FILL)
                .create());
            s.setLayout(LayoutBuilder.fillDefaults()
                .margins(0, 0)
                .spacing(0, 0)
                .create());

            // The bold heading font is built from the first font-data entry; SWT fonts are
            // operating-system resources, so it is disposed when the composite is.
            final FontData[] fontData = parent.getFont().getFontData();
            if (fontData.length > 0) {
                font = new Font(Display.getDefault(), fontData[0].getName(),
                    fontData[0].getHeight(), SWT.BOLD);
                parent.addDisposeListener(e -> font.dispose());
            }

            final Composite content = new Composite(s, SWT.NONE);
            content.setLayoutData(LayoutDataBuilder.fillDefaults()
                .grab(true, true)
                .create());
            content.setLayout(LayoutBuilder.fillDefaults()
                .create());

            {
                Composite statusParent = new Composite(content, SWT.NONE);
                statusParent.setLayoutData(LayoutDataBuilder.fillDefaults()
                    .grab(true, false)
                    .align(SWT.FILL, SWT.CENTER)
                    .create());
                statusParent.setLayout(LayoutBuilder.fillDefaults()
                    .numColumns(2)
                    .create());
                {
                    final Label label = new Label(statusParent, SWT.NONE);
                    label.setLayoutData(LayoutDataBuilder.fillDefaults()
                        .grab(false, true)
                        .align(SWT.FILL, SWT.CENTER)
                        .create());
                    label.setText("Status:");
                    // If font is still null, setFont(null) leaves the label with the default font.
                    label.setFont(font);
                }
                {
                    statusLink = new Link(statusParent, SWT.NONE);
                    // On macOS the link gets a 4-pixel top indent; elsewhere none.
                    statusLink.setLayoutData(LayoutDataBuilder.fillDefaults()
                        .grab(true, true)
                        .align(SWT.FILL, SWT.CENTER)
                        .indent(0,
                            (Platform.isMac()
                                ? 4
                                : 0))
                        .create());
                    // Handles clicks on the anchor inside the status text, the "(Remove
                    // configuration)" part set by updateStatus.
                    statusLink.addSelectionListener(new ConnectionSettingsSecondActionListener(this));
                }
            }

            // ------------------------------------------------------------------------ //

            {
                final Label separator = new Label(content, SWT.SEPARATOR | SWT.HORIZONTAL);
                separator.setLayoutData(LayoutDataBuilder.fillDefaults()
                    .grab(true, false)
                    .indent(5, 0)
                    .create());
            }

            // ------------------------------------------------------------------------ //

            {
                Composite connectionButton = new Composite(content, SWT.NONE);
                connectionButton.setLayoutData(LayoutDataBuilder.fillDefaults()
                    .grab(true, false)
                    .create());
                // Four-column grid: after the heading row, host label, host field, port label and
                // port field share one row.
                connectionButton.setLayout(LayoutBuilder.fillDefaults()
                    .numColumns(4)
                    .margins(10, 10)
                    .create());
                {
                    final Label label = new Label(connectionButton, SWT.NONE);
                    label.setText("Connection settings:");
                    label.setFont(font);
                }
                {
                    // Empty label spanning the other three columns so the heading ends its row.
                    new Label(connectionButton, SWT.NONE).setLayoutData(LayoutDataBuilder.fillDefaults()
                        .span(3, 1)
                        .create());
                }
                {
                    final Label label = new Label(connectionButton, SWT.NONE);
                    label.setText("Host name or address:");
                }
                {
                    hostText = (Text) WidgetFactory.TextFactory.create(connectionButton);
                    hostText.setLayoutData(LayoutDataBuilder.fillDefaults()
                        .hint(400, SWT.DEFAULT)
                        .create());
                    // Prefilled from the saved settings; edits take effect only after a successful
                    // test.
                    hostText.setText(
                        AppProperties.getInstance()
                            .getServer3tHostName());
                }
                {
                    final Label label = new Label(connectionButton, SWT.NONE);
                    label.setText("Port:");
                }
                {
                    portText = createPortText(connectionButton,
                        AppProperties.getInstance().getServer3tPort());
                }
                {
                    // Spans the full row; its state reaches OnlineClient.create through
                    // acceptAnySsl during the test.
                    acceptAnySslButton = new Button(connectionButton, SWT.CHECK);
                    acceptAnySslButton.setLayoutData(LayoutDataBuilder.swtDefaults()
                        .span(4, 1)
                        .create());
                    acceptAnySslButton.setText("Accept any server SSL certificate");
                    acceptAnySslButton.setToolTipText("If selected, we won't verify the SSL certificate presented by the server.");
                    acceptAnySslButton.setSelection(
                        AppProperties.getInstance().isServer3tAcceptAnyCert());
                }
                {
                    testButton = new Button(connectionButton, SWT.NONE);
                    testButton.setText("Test connection and apply configuration");
                    // testConnection uses this button's shell as the owner of its error dialog and
                    // of the connection context.
                    testButton.addSelectionListener(new ConnectionSettingsThirdActionListener(this));
                }
            }

            // ------------------------------------------------------------------------ //

            {
                Label separator = new Label(content, SWT.SEPARATOR | SWT.HORIZONTAL);
                separator.setLayoutData(LayoutDataBuilder.fillDefaults()
                    .grab(true, false)
                    .indent(5, 0)
                    .create());
            }

            // ------------------------------------------------------------------------ //

            {
                authWidget = new SshPanel(content);
                // Prefilled with the saved SSH settings; readInputs later commits the panel and
                // takes its settings.
                authWidget.setConnectionInfo(
                    AppProperties.getInstance().getServer3tSshConnectionInfo());
            }

            // ------------------------------------------------------------------------ //

            {
                Label separator = new Label(content, SWT.SEPARATOR | SWT.HORIZONTAL);
                separator.setLayoutData(LayoutDataBuilder.fillDefaults()
                    .grab(true, false)
                    .indent(5, 0)
                    .create());
            }

            // ------------------------------------------------------------------------ //

            {
                Composite proxyContainer = new Composite(content, SWT.NONE);
                proxyContainer.setLayoutData(LayoutDataBuilder.fillDefaults()
                    .grab(true, false)
                    .create());
                proxyContainer.setLayout(LayoutBuilder.fillDefaults()
                    .numColumns(4)
                    .margins(10, 10)
                    .create());
                {
                    final Label label = new Label(proxyContainer, SWT.NONE);
                    label.setText("Proxy settings:");
                    label.setFont(font);
                }
                {
                    new Label(proxyContainer, SWT.NONE).setLayoutData(LayoutDataBuilder.fillDefaults()
                        .span(3, 1)
                        .create());
                }
                {
                    // Character 10 is a line feed and 32 a space, so the tooltip text breaks into
                    // lines except on macOS, where the parts join with spaces.
                    final int newLineKey = Platform.isMac() ? 32 : 10;
                    // The label points to the Preferences menu, found under the application's name
                    // on macOS and under Edit elsewhere.
                    defaultProxyButton = createOptionButton(proxyContainer,
                        "Application default proxy (see Network tab in " + (Platform.isMac()
                            ? AppLicense.getName()
                            : "Edit") + " \u2192 Preferences...)",
                        "If selected, connections to this server will be established through"
                                                                          + (char) newLineKey +
                                                                          "the proxy, configured globally for the application. If it's not set,"
                                                                          + (char) newLineKey +
                                                                          "connections will be established directly.");
                }
                {
                    final int newLineKey = Platform.isMac() ? 32 : 10;
                    customProxyButton = createOptionButton(proxyContainer,
                        "Custom proxy",
                        "If selected, connections to this server will be established through"
                                                                          + (char) newLineKey +
                                                                          "the specified HTTP proxy.");
                }
                new Label(proxyContainer, SWT.NONE).setText("Protocol:");
                proxyProtocolCombo = (Combo) WidgetFactory.ComboFactory.create(proxyContainer);
                proxyProtocolCombo.setLayoutData(LayoutDataBuilder.fillDefaults()
                    .align(SWT.LEFT, SWT.CENTER)
                    .span(3, 1)
                    .hint(150, SWT.DEFAULT)
                    .create());
                // Only two protocol choices are offered, HTTP and SOCKS.
                proxyProtocolCombo.setItems(new String[]{
                    ObjectSetting.HTTP.getText(), ObjectSetting.SOCKS.getText()});
                ProxySettings proxy = AppProperties.getInstance().getServer3tProxySettings();
                // A fresh combo has no item selected, so any saved protocol other than HTTP and
                // SOCKS leaves it with none.
                switch (proxy.getProtocol()) {
                    case HTTP:
                        proxyProtocolCombo.select(proxyProtocolCombo.indexOf("HTTP"));
                        break;
                    case SOCKS:
                        proxyProtocolCombo.select(proxyProtocolCombo.indexOf("SOCKS"));
                        break;
                    default:
                        proxyProtocolCombo.clearSelection();
                        break;
                }
                {
                    new Label(proxyContainer, SWT.NONE).setText("Host name or address:");
                    proxyHostText = (Text) WidgetFactory.TextFactory.create(proxyContainer);
                    proxyHostText.setLayoutData(LayoutDataBuilder.fillDefaults()
                        .hint(400, SWT.DEFAULT)
                        .create());
                    // Host and port come from the saved custom proxy settings even when another
                    // mode is active, so switching to custom shows them.
                    proxyHostText.setText(proxy.getHost());
                }
                {
                    new Label(proxyContainer, SWT.NONE).setText("Port:");
                    proxyPortText = createPortText(proxyContainer, proxy.getPort());
                }
                {
                    // The three radios share proxyContainer as their parent, so SWT makes them
                    // mutually exclusive.
                    directProxyButton = createOptionButton(proxyContainer,
                        "Direct/No proxy",
                        "If selected, connections to this server will be established directly.");
                }
                // sync proxy mode
                switch (AppProperties.getInstance().getServer3tProxyType()) {
                    // Maps the saved proxy type back to a radio: "none" and "custom" select their
                    // buttons and any other value, including "default", selects the application
                    // proxy; readInputs does the reverse.
                    case "none":
                        directProxyButton.setSelection(true);
                        break;
                    case "custom":
                        customProxyButton.setSelection(true);
                        break;
                    default:
                        defaultProxyButton.setSelection(true);
                        break;
                }
            }

            {
                Label separator = new Label(content, SWT.SEPARATOR | SWT.HORIZONTAL);
                separator.setLayoutData(LayoutDataBuilder.fillDefaults()
                    .grab(true, false)
                    .indent(5, 0)
                    .create());
            }

            // ------------------------------------------------------------------------ //

            updateProxyFieldsEnabled();
            // When Server 3T is in use, the status shows the release known for the saved host and
            // port.
            if (AppProperties.getInstance().isUseServer3t()) {
                String key = String.format("https://%s:%d",
                        AppProperties.getInstance().getServer3tHostName(),
                        AppProperties.getInstance().getServer3tPort());
                ServerDeliveryState peerState = ServerStateRegistry.getInstance().getStateBySource(key);
                // No registry state or no release yields "0.0.0", so the status still reads as
                // configured.
                updateStatus(Optional
                    .ofNullable(peerState)
                    .map(v -> v.getServerRelease())
                    .map(DottedVersion::toString)
                    .orElse("0.0.0"));
            } else {
                updateStatus(null); // don't leave "Remove configuration" dangling
            }

            // Each pushed usage report updates the status on the UI thread with its server
            // version; an unparseable version shows as "0.0.0", and the saved use flag still
            // decides whether it is shown.
            final Consumer<SignedUsageReport> usageReportConsumer = r -> getDisplay().asyncExec(() -> {
                updateStatus(DottedVersion.parse(r.getServerVersion())
                    .map(DottedVersion::toString).orElse("0.0.0"));
            });
            ServerStateRegistry.getInstance().addListener(usageReportConsumer);
            // Removed on dispose so the registry stops calling into this tab.
            addDisposeListener(e -> ServerStateRegistry
                .getInstance()
                .removeListener(usageReportConsumer));

            s.setContent(content);
            s.setExpandHorizontal(true);
            s.setExpandVertical(true);
            // The minimum size is the content's preferred size, so the vertical scrollbar appears
            // once the tab is shorter than that.
            s.setMinSize(
                content.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        }
    }
    // ======================================================================== //

    /**
     * Reads the current values of the input controls into the fields used for
     * validation, testing and saving.
     */
    private void readInputs() {
        // All text values are trimmed, so a host of only spaces counts as empty.
        this.host = hostText.getText()
            .trim();
        this.portString = portText.getText()
            .trim();
        this.acceptAnySsl = acceptAnySslButton.getSelection();

        authWidget.commit();
        this.auth = authWidget.getSshSettings();

        // Direct wins over custom, and default is the fallback when neither is selected.
        this.proxyMode = directProxyButton.getSelection()
            ? "none"
            : (customProxyButton.getSelection()
                ? "custom"
                : "default");
        // The protocol is looked up by the combo's visible text.
        this.proxyProtocol = ObjectSetting.fromText(proxyProtocolCombo
            .getText()
            .trim());
        this.proxyHost = proxyHostText.getText()
            .trim();
        this.proxyPortString = proxyPortText.getText()
            .trim();

        // Reset before parsing so a failed parse leaves 0 rather than the previous value; for
        // "80a" parseInt throws and port stays 0, which validateInputs reports as invalid.
        this.port = 0;
        try {
            this.port = Integer.parseInt(portString);
        } catch (NumberFormatException ignored) {
        }

        // The proxy port is parsed in every mode, but only custom mode checks it.
        this.proxyPort = 0;
        try {
            this.proxyPort = Integer.parseInt(this.proxyPortString);
        } catch (NumberFormatException ignored) {
        }
    }

    /**
     * @return {@code null} if validation passed, or a first invalid field and an appropriate
     * message otherwise. The variables that capture input are updated only by
     * calling {@link #readInputs()}.
     */
    private ApplyResult validateInputs() {
        // Checks run in a fixed order and only the first failure is returned, with an action that
        // focuses its field: empty fields first, then custom proxy fields, then port ranges.
        if (host.isEmpty()) {
            return new ApplyResult("Server", "Please specify a host name or address.", () -> hostText.setFocus());
        }
        if (portString.isEmpty()) {
            return new ApplyResult("Server", "Please specify a port number.", () -> portText.setFocus());
        }

        // Proxy host, port and protocol are required only in custom mode; other modes ignore them.
        if ("custom".equals(proxyMode)) {
            if (proxyHost.isEmpty()) {
                return new ApplyResult("Server", "Please specify a proxy host name or address.", () -> proxyHostText.setFocus());
            }
            if (proxyPortString.isEmpty()) {
                return new ApplyResult("Server", "Please specify a proxy port number.", () -> proxyPortText.setFocus());
            }
            if (proxyProtocol == ObjectSetting.NONE) {
                return new ApplyResult("Server", "Please specify a proxy protocol.", () -> proxyProtocolCombo.setFocus());
            }
        }

        // The port must be in 1..65535: "0" and "70000" both fail here, "443" passes.
        if (!(this.port > 0 && port <= 65535)) {
            return new ApplyResult("Server", "Please specify a valid port number.", () -> portText.setFocus());
        }

        // The custom proxy port uses the same 1..65535 range; 8080 passes and 0 fails.
        if ("custom".equals(proxyMode) && (this.proxyPort <= 0 || this.proxyPort > 65535)) {
            return new ApplyResult("Server", "Please specify a valid proxy port number.", () -> this.proxyPortText.setFocus());
        }

        // null means every check passed.
        return null;
    }
    // ======================================================================== //

    /**
     * Reset the Server 3T configuration.
     */
    final void resetConfiguration() {
        // Only the use flag is cleared and saved; host, port, proxy and SSH values stay stored,
        // and the status then shows "Not configured".
        AppProperties.getInstance().setUseServer3t(false);
        AppProperties.getInstance().save();
        updateStatus(null);
    }
    // ======================================================================== //

    /**
     * Update the status link text, given a Server 3T version string.
     * @param serverVersion the server version string, or null
     */
    private synchronized void updateStatus(String serverVersion) {
        // Registry callbacks are posted asynchronously and may run after the link is disposed.
        if (statusLink.isDisposed()) {
            return;
        }

        // The saved flag, not the argument, decides the text; the version appears only when
        // configured.
        if (AppProperties.getInstance().isUseServer3t()) {
            // Inside an SWT Link the part in the a tag is rendered as a clickable anchor, handled
            // by the status link's selection listener.
            statusLink.setText("Configured. Server 3T version: "+
                               serverVersion + " <a>(Remove configuration)</a>");
        } else {
            statusLink.setText("Not configured");
        }
        // Lays out the status row again because the text length changes.
        statusLink.getParent().layout();
    }
    // ======================================================================== //

    final void updateProxyFieldsEnabled() {
        // The custom proxy fields are editable only while the custom radio is selected.
        proxyProtocolCombo.setEnabled(customProxyButton.getSelection());
        proxyHostText.setEnabled(customProxyButton.getSelection());
        proxyPortText.setEnabled(customProxyButton.getSelection());
    }

    public Proxy resolveProxy(String mode, ObjectSetting proxyProtocol, String proxyHost, int proxyPort) {
        // Maps a proxy mode to a java.net.Proxy: "application" and "default" use the app-wide
        // proxy, "custom" builds one from the given protocol, host and port, and "none" or any
        // unknown mode connects directly.
        switch (mode) {
            case "application":
            case "default":
                return AppProperties.getInstance().getProxy();
            case "custom":
                return (new ProxySettings(proxyProtocol, proxyHost, proxyPort)).toProxy();
            case "none":
            default:
                return Proxy.NO_PROXY;
        }
    }
    // ======================================================================== //

    private void saveConfiguration() {
        // Persists the last readInputs snapshot, so it must follow readInputs and a passing
        // validation; turning the use flag on marks Server 3T as configured.
        AppProperties.getInstance().setUseServer3t(true);
        AppProperties.getInstance().setServer3tHostName(host);
        AppProperties.getInstance().setServer3tPort(port);
        AppProperties.getInstance().setServer3tAcceptAnyCert(acceptAnySsl);
        AppProperties.getInstance().setServer3tProxyType(proxyMode);
        // Custom proxy values are stored in every mode, so they are kept for a later switch to
        // custom.
        AppProperties.getInstance().setServer3tProxySettings(new ProxySettings(proxyProtocol, proxyHost, proxyPort));

        // The SSH settings are marked enabled before being stored.
        auth.setEnabled(true);
        AppProperties.getInstance().setServer3tSshConnectionInfo(auth);

        // A single save writes all the values set above.
        AppProperties.getInstance().save();
    }
    // ======================================================================== //

    /**
     * @return the executor used to run the connection test in the background
     */
    protected ListeningExecutorService createExecutor() {
        // Every pool thread gets the same name, marking it as part of the connection test.
        ThreadFactory threadFactory = runnable -> new NamedThread(runnable,
            "Server 3T Connection Test");
        // A cached pool wrapped so submit returns a ListenableFuture; each test creates its own
        // executor and shuts it down on completion or cancel.
        return MoreExecutors.listeningDecorator(Executors.newCachedThreadPool(threadFactory));
    }
    // ======================================================================== //

    /**
     * Test a connection to the Server 3T instance, and on success save the configuration.
     */
    final void testConnection() {
        // The snapshot is taken on the UI thread before any work, because the worker must not read
        // SWT widgets.
        readInputs();
        ApplyResult err;
        // On a validation failure the error dialog is shown, focus moves to the offending field,
        // and nothing is tested or saved.
        if ((err = validateInputs()) != null) {
            MessageDialogs.showError(testButton.getShell(), err.title, err.description);
            if (err.action != null) {
                err.action.run();
            }
            return;
        }
        // Set up the connection context
        final ListeningExecutorService backend = createExecutor();
        // The context reports progress on the test button's shell and shows the host and port
        // being tested.
        final ConnectionContext ctx = new ConnectionContext(testButton.getShell(), true);
        // Cancelling calls shutdownNow, which interrupts the executor's running threads.
        ctx.setCancelCallback(backend::shutdownNow);
        // After completion the executor is shut down from the UI thread, so no pool thread is
        // kept.
        ctx.setOnComplete(() -> Display.getDefault().asyncExec(backend::shutdownNow));
        ctx.setTaskInfo("Testing connection to Server 3T", host + ":" + port);
        // Worker steps: refresh the license, open a client, ping, check the payload, read the
        // server release, then save and report.
        final ListenableFuture<?> future = backend.submit(() -> {
            ctx.info("Refreshing license information");
            LicenseManager.getInstance().refreshLicense();
            ctx.info("Setting up connection to Server 3T instance at " + host + ":" + port);
            try {
                ctx.info("Testing connection to Server 3T");
                try {
                    // The client uses the snapshot values, including the proxy resolved from the
                    // chosen mode.
                    final OnlineClient ad = OnlineClient.create(host, port,
                        resolveProxy(proxyMode, proxyProtocol, proxyHost, proxyPort), acceptAnySsl,
                        auth);
                    // The ping carries the current time in milliseconds as its request string.
                    final PingResponse result
                        = (PingResponse) ad.execute(new ServerRequest(String.valueOf(System.currentTimeMillis())));
                    // A response whose payload does not match is treated as a failure, so nothing
                    // is saved.
                    if ( ! result.payloadMatches()) {
                        throw new IOException("Server returned invalid payload");
                    }

                    // The release is read from the registry state for the client's base URL.
                    DottedVersion peerState = ServerStateRegistry
                        .getInstance()
                        .getStateBySource(ad.getBaseUrl())
                        .getServerRelease();
                    ctx.info(String.format("Successfully connected to the Server 3T instance, version %s",
                        String.valueOf(peerState)));

                    ctx.info("Applying new Server 3T configuration");
                    // Saving happens on the worker thread, only after a successful ping.
                    saveConfiguration();

                    ctx.log(null, true, null, false);

                    ctx.info("Successfully applied new Server 3T configuration");
                    ctx.log(null, true, null, false);

                    // Status widgets must be touched on the UI thread, so this runs synchronously
                    // there with the confirmed release.
                    SwtHelper.runSyncOnDefaultDisplay(() -> updateStatus(String.valueOf(peerState)));
                } catch (Exception e) {
                    // Failures from the client, the ping or the save are logged as errors in the
                    // context; when the ping fails, saveConfiguration never runs.
                    ctx.log(null, false, e, true);
                }
            } catch (Exception e) {
                ctx.log(null, false, e, true);
            } finally {
                // The context is flushed whether the test passed or failed.
                ctx.flush();
            }
        });
        // A separate thread waits for the worker's result and ignores how it ended; outcomes are
        // reported through the context, not through the future.
        Thread thread = new NamedThread(() -> {
            try {
                future.get();
            } catch (CancellationException | ExecutionException | InterruptedException ignored) {
            }
        }, "Server3TConfigurationTab::testConnectionButtonPressed");
        ctx.setCancelCallback(thread::interrupt);
        thread.start();
    }
    // ======================================================================== //

    private static final String STATE_KEY = "Server3TConfigurationTabState";

    /**
     * Returns the fixed key name for this tab's subordinate state.
     */
    public static String getSubordinateStateKey() {
        return "server3TConfigurationTabState";
    }

    /**
     * Builds a fresh state object and lets writeState fill it, so each call returns a new
     * snapshot.
     */
    public Server3TConfigurationTabState captureState() {
        Server3TConfigurationTabState state = new Server3TConfigurationTabState();
        writeState(state);
        return state;
    }

    /**
     * The generic state accessor delegates to captureState.
     */
    @Override
    public State getState() {
        return captureState();
    }
    // ======================================================================== //
}
