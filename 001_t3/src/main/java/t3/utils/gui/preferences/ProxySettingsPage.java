/*
 * Builds the network preference page: an application-wide proxy section (enable check, protocol,
 * host, port) and a separate proxy choice with Basic auth credentials for the license connection,
 * all filled from AppProperties. Small listener classes call back into updateEnabledState,
 * updateAuthEnabled and testConnectivity to keep widget states in step with the user's choices.
 * validateAndApply is the single path from widgets to settings: performOk runs it on the shared
 * AppProperties instance, while testConnectivity runs it on a copy and then checks the connection
 * on a background task behind a progress dialog. All widgets are created in createControl, so the
 * other methods need it to have run first.
 */
package t3.utils.gui.preferences;

import java.util.function.Consumer;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import t3.common.lic.instanceid.LicenseLoader;
import t3.common.proxy.ProxySelectionMethod;
import t3.utils.FutureUtils;
import t3.utils.appprops.AppProperties;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.ProgressMessageDialog;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.gui.icons.LightIconTheme;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.proxy.ObjectSetting;
import t3.utils.proxy.ProxySettings;
import t3.utils.keystore.SecretChars;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.WidgetFactory;

class ProxySettingsPage implements PreferencePage {

    private Button useProxyCheck;
    private Combo protocolCombo;
    private Text hostText;
    private Text portText;

    private Label proxyWarningLabel;
    /**
     * Package-private because ProxyStatusIcon.setEnabled reads it to swap its own image.
     */
    Label proxyStatusIcon;
    /**
     * The warning label's platform colour, restored by ProxyStatusLabel when it is re-enabled in
     * the light theme.
     */
    Color defaultForeground;

    /**
     * Greyed copy of the info icon created by this page; it is disposed together with the page's
     * composite.
     */
    Image infoImage;

    private Button sameAsAppButton;
    private Button noProxyButton;
    private Button systemProxyButton;
    private Text usernameText;
    private Text passwordText;

    @Override
    public Composite createControl(final Composite parent) {
        final Composite proxySettingsComposite = new Composite(parent, SWT.NONE);
        proxySettingsComposite.setLayout(
                LayoutBuilder.fillDefaults()
                        .margins(10, 10)
                        .create()
        );

        useProxyCheck = new Button(proxySettingsComposite, SWT.CHECK);
        useProxyCheck.setText("Use proxy server for network access");
        useProxyCheck.setToolTipText("When checked, every connection the application establishes, will go through a proxy.");
        // Initial state comes from the stored settings; the listener below keeps the host and port
        // fields in step with it.
        useProxyCheck.setSelection(AppProperties.getInstance().isProxyEnabled());
        useProxyCheck.setLayoutData(LayoutDataBuilder.fillDefaults()
                .create());
        useProxyCheck.addSelectionListener(new ProxyToggleListener(this));

        // container for host and port line
        final Composite hostPortComposite = new Composite(proxySettingsComposite, SWT.NONE);
        hostPortComposite.setLayoutData(LayoutDataBuilder.swtDefaults()
                .create());
        hostPortComposite.setLayout(
                LayoutBuilder.fillDefaults()
                        .numColumns(4)
                        .equalWidth(false)
                        .spacing(10, 10)
                        .create());

        final Label protocolLabel = new Label(hostPortComposite, SWT.NONE);
        protocolLabel.setText("Protocol:");
        protocolLabel.setLayoutData(LayoutDataBuilder.swtDefaults()
                .indent(0, 4)
                .create());
        protocolCombo = (Combo) WidgetFactory.ComboFactory.create(hostPortComposite);
        protocolCombo.setLayoutData(LayoutDataBuilder.swtDefaults()
                .align(SWT.LEFT, SWT.CENTER)
                .indent(0, 2)
                .grab(false, false)
                .span(3, 1)
                .create());
        protocolCombo.setItems(new String[]{ObjectSetting.HTTP.getText(), ObjectSetting.SOCKS.getText()});
        // Maps the stored protocol to its combo entry by text; any other protocol leaves the combo
        // with no selection, which validateAndApply treats as NONE.
        switch (AppProperties.getInstance().getProxySettings().getProtocol()) {
            case HTTP:
                protocolCombo.select(protocolCombo.indexOf("HTTP"));
                break;
            case SOCKS:
                protocolCombo.select(protocolCombo.indexOf("SOCKS"));
                break;
            default:
                protocolCombo.clearSelection();
        }

        final Label hostLabel = new Label(hostPortComposite, SWT.NONE);
        hostLabel.setText("Host name or address:");
        hostText = (Text) WidgetFactory.TextFactory.create(hostPortComposite);
        hostText.setLayoutData(LayoutDataBuilder.swtDefaults()
                .grab(true, false)
                .create());
        hostText.setText(AppProperties.getInstance().getProxySettings().getHost());

        final Label portLabel = new Label(hostPortComposite, SWT.NONE);
        portLabel.setText("Port:");
        portText = (Text) WidgetFactory.TextFactory.create(hostPortComposite);
        portText.setLayoutData(LayoutDataBuilder.swtDefaults()
                .hint(51, SWT.DEFAULT)
                .create());
        // Only ports 1 to 65535 are shown: a stored 8080 shows "8080", while a stored 0 leaves the
        // field empty.
        final int port = AppProperties.getInstance().getProxySettings().getPort();
        if (port > 0 && port <= 65535) {
            portText.setText("" + port);
        }
        // Five characters fit the largest port, 65535, but non-digit input is still possible and
        // is rejected later by validateAndApply.
        portText.setTextLimit(5);

        SwtHelper.addFillLabel(proxySettingsComposite);

        createAuthSection(proxySettingsComposite, AppProperties.getInstance());

        // Runs before the status icon and warning label exist; updateEnabledState skips them while
        // they are null.
        updateEnabledState();

        if (ThemeManager.instance.isDarkTheme()) {
            // SWT.IMAGE_DISABLE builds a new greyed image from the source icon; in the dark theme
            // the light-theme icon is used as the source.
            infoImage = new Image(Display.getCurrent(), new LightIconTheme().getImage(IconKey.Info), SWT.IMAGE_DISABLE);
        } else {
            infoImage = new Image(Display.getCurrent(), IconRegistry.getIcon(IconKey.Info), SWT.IMAGE_DISABLE);
        }
        // ProxyStatusIcon.setEnabled uses infoImage, so infoImage has to be created before this
        // widget is enabled or disabled.
        proxyStatusIcon = new ProxyStatusIcon(this, hostPortComposite, SWT.WRAP);
        proxyStatusIcon.setLayoutData(LayoutDataBuilder.swtDefaults()
                .align(SWT.END, SWT.CENTER)
                .grab(false, false)
                .span(1, 1)
                .create());
        proxyStatusIcon.setImage(IconRegistry.getIcon(IconKey.Info));
        // With the overridden setEnabled this shows the greyed image; refresh and
        // updateEnabledState later switch it to match the proxy check.
        proxyStatusIcon.setEnabled(false);

        // The foreground is read right after creation, before any setEnabled call recolours the
        // label, so it holds the platform default.
        proxyWarningLabel = new ProxyStatusLabel(this, hostPortComposite, SWT.WRAP);
        defaultForeground = proxyWarningLabel.getForeground();
        proxyWarningLabel.setLayoutData(LayoutDataBuilder.swtDefaults()
                .align(SWT.FILL, SWT.CENTER)
                .grab(true, false)
                .span(3, 1)
                .create());

        // Only the page-created image is disposed here; icons from the registry are not.
        proxySettingsComposite.addDisposeListener(e -> infoImage.dispose());

        return proxySettingsComposite;
    }

    /**
     * Builds the license-connection proxy choice, the Basic auth fields and the test button under
     * the given parent, filled from the given properties.
     */
    private void createAuthSection(Composite parent, AppProperties appProperties) {
        final Label subTitleLabel = new Label(parent, SWT.NONE);
        subTitleLabel.setText("Proxy configuration for signing in to Orbit Desk:");
        subTitleLabel.setLayoutData(LayoutDataBuilder.swtDefaults()
                .indent(0, 10)
                .create()
        );

        final Composite choicesArea = new Composite(parent, SWT.NONE);
        choicesArea.setLayoutData(LayoutDataBuilder.swtDefaults()
                .indent(0, 10)
                .create());
        choicesArea.setLayout(
                LayoutBuilder.swtDefaults()
                        .numColumns(2)
                        .equalWidth(true)
                        .create());

        sameAsAppButton = new Button(choicesArea, SWT.RADIO);
        sameAsAppButton.setText("Same as application-wide proxy configuration");
        sameAsAppButton.setLayoutData(LayoutDataBuilder.swtDefaults()
                .span(2, 1)
                .create());
        // All three radios start cleared so that only the branch below decides which one is
        // selected.
        sameAsAppButton.setSelection(false);

        sameAsAppButton.addSelectionListener(new SameAsAppProxyListener(this));

        noProxyButton = new Button(choicesArea, SWT.RADIO);
        noProxyButton.setText("No proxy");
        noProxyButton.setLayoutData(LayoutDataBuilder.swtDefaults()
                .span(2, 1)
                .create());
        noProxyButton.setSelection(false);

        noProxyButton.addSelectionListener(new NoProxyListener(this));

        systemProxyButton = new Button(choicesArea, SWT.RADIO);
        systemProxyButton.setText("System proxy configuration");
        systemProxyButton.setLayoutData(LayoutDataBuilder.swtDefaults()
                .span(2, 1)
                .create());
        systemProxyButton.setSelection(false);

        systemProxyButton.addSelectionListener(new SystemProxyListener(this));

        // With a separate license configuration, NO_PROXY or SYSTEM selects its button; any other
        // method leaves all three radios unselected.
        if (appProperties.isUseDifferentProxyConfigForLicenseManager()) {
            switch (appProperties.getProxyConfigForLicenseManager().getMethod()) {
                case NO_PROXY:
                    noProxyButton.setSelection(true);
                    break;
                case SYSTEM:
                    systemProxyButton.setSelection(true);
                    break;
                default:
                    // Nothing to override
                    break;
            }
        } else {
            sameAsAppButton.setSelection(true);
        }

        Composite usernameLine = new Composite(parent, SWT.NONE);
        usernameLine.setLayoutData(LayoutDataBuilder.swtDefaults()
                .create());
        usernameLine.setLayout(
                LayoutBuilder.fillDefaults()
                        .numColumns(4)
                        .equalWidth(false)
                        .create());

        final Label basicAuthLabel1 = new Label(usernameLine, SWT.NONE);
        basicAuthLabel1.setText("Basic auth credentials:");
        basicAuthLabel1.setLayoutData(LayoutDataBuilder.swtDefaults()
                .indent(0, 10)
                .create()
        );

        SwtHelper.createToolBar(usernameLine,
                "Introduce your credentials here if your proxy uses Basic authentication.\n\n" +
                        "Leave this blank if your proxy doesn't require authentication, or uses an authentication method other than Basic, such as NTLM"
        );

        Composite usernamePasswordLine = new Composite(parent, SWT.NONE);
        usernamePasswordLine.setLayoutData(LayoutDataBuilder.swtDefaults()
                .create());
        usernamePasswordLine.setLayout(
                LayoutBuilder.fillDefaults()
                        .numColumns(4)
                        .equalWidth(false)
                        .spacing(10, 10)
                        .create());

        final Label usernameLabel = new Label(usernamePasswordLine, SWT.NONE);
        usernameLabel.setText("Username:");
        usernameLabel.setLayoutData(LayoutDataBuilder.swtDefaults()
                .indent(0, 4)
                .create()
        );
        usernameText = (Text) WidgetFactory.TextFactory.create(usernamePasswordLine);
        usernameText.setLayoutData(LayoutDataBuilder.swtDefaults()
                .grab(true, false)
                .create());
        usernameText.setText(appProperties.getProxyConfigForLicenseManager().getBasicAuthUsername());

        final Label tempPasswordLabel = new Label(usernamePasswordLine, SWT.NONE);
        tempPasswordLabel.setText("Password:");
        tempPasswordLabel.setLayoutData(LayoutDataBuilder.swtDefaults()
                .indent(0, 4)
                .create()
        );
        passwordText = (Text) WidgetFactory.PasswordFactory.create(usernamePasswordLine);
        passwordText.setLayoutData(LayoutDataBuilder.swtDefaults()
                .grab(true, false)
                .create());
        // The stored password is handed over as characters through a callback; a null array leaves
        // the field empty.
        appProperties.getProxyConfigForLicenseManager().getBasicAuthCredentials().consumeChars(
                (Consumer<char[]>) newPassword -> {
                    if (null != newPassword) {
                        passwordText.setTextChars(newPassword);
                    } else {
                        passwordText.setText("");
                    }
                }
        );

        final Button testConnectionButton = new Button(parent, SWT.PUSH);
        final GridData testConnectionLayoutData = LayoutDataBuilder.swtDefaults()
                .indent(0, 10)
                .align(SWT.BEGINNING, SWT.CENTER)
                .create();
        testConnectionButton.setLayoutData(testConnectionLayoutData);
        testConnectionButton.setText("Test connectivity");

        // The listener passes this parent to testConnectivity, so its dialogs use the parent's
        // shell.
        testConnectionButton.addSelectionListener(new TestConnectivityListener(this, parent));

        // Runs after the radios and text fields exist, so the early-return checks in
        // updateAuthEnabled pass here.
        updateAuthEnabled();
    }

    /**
     * Disables username and password only while "No proxy" is selected; returns without changes if
     * any of the three widgets is null or disposed.
     */
    final void updateAuthEnabled() {
        if (SwtHelper.isWidgetNullOrDisposed(noProxyButton)
                || SwtHelper.isWidgetNullOrDisposed(usernameText)
                || SwtHelper.isWidgetNullOrDisposed(passwordText)
                ) return;
        final boolean noProxySelected = noProxyButton.getSelection();
        usernameText.setEnabled(!noProxySelected);
        passwordText.setEnabled(!noProxySelected);
    }

    /**
     * Tests the license connection with the values currently entered, without changing the stored
     * preferences. Validation writes into a copy of AppProperties; a validation error is shown and
     * ends the test before any dialog opens. Otherwise the check runs on a background task with
     * 30000 as its timeout argument, while a progress dialog with a Cancel button is shown.
     */
    final void testConnectivity(final Control parent) {
        final AppProperties appProperties = AppProperties.getInstance().copy();
        final ApplyResult errorResult = validateAndApply(appProperties);
        if (errorResult != null) {
            MessageDialogs.showError(parent.getShell(), errorResult.title, errorResult.description);
            return;
        }

        final Dialog dialog = new ProgressMessageDialog(
                parent.getShell(),
                "Test connectivity",
                null,
                "Testing connectivity...",
                MessageDialog.NONE, new String[]{"Cancel"},
                -1
        );

        final ListenableFuture<Void> licenseLoaderTestConnectivityFuture = FutureUtils.submit(() -> {
            final LicenseLoader licenseLoader = new LicenseLoader();
            licenseLoader.checkConnectivity(30000, appProperties);
            return null;
        }, "License Manager connectivity check");

        // true only while the progress dialog is open; results are shown only then
        final AtomicReference<Boolean> running = new AtomicReference<>(false);

        // Both outcomes close the dialog on the UI thread through asyncExecIfAlive and show a
        // result only if running is still true; after Cancel it is false, so a late result is
        // dropped silently.
        FutureUtils.addCallback(
                licenseLoaderTestConnectivityFuture,
                _void -> SwtHelper.asyncExecIfAlive(
                        parent,
                        () -> {
                            final boolean isRunning = running.get();
                            dialog.close();
                            if (isRunning) {
                                MessageDialogs.showInformation(parent.getShell(), "Test connectivity", "Connection successful");
                            }
                        }
                ),
                ex -> {
                    // Failures are logged even when the dialog was cancelled and no message
                    // appears.
                    Logger.error(ex);
                    SwtHelper.asyncExecIfAlive(
                            parent,
                            () -> {
                                final boolean isRunning = running.get();
                                dialog.close();
                                if (isRunning) {
                                    MessageDialogs.showErrorFromException(parent.getShell(), "Connection failed", ex);
                                }
                            }
                    );
                }
        );

        // The flag is set just before open and cleared after it; this brackets the open dialog
        // only because open does not return until the dialog closes, either by Cancel or from a
        // callback.
        running.set(true);
        dialog.open();
        running.set(false);
    }

    @Override
    public ApplyResult performOk() {
        return validateAndApply(AppProperties.getInstance());
    }

    /**
     * Returns the first problem as an ApplyResult with a title, message and focus action, or null
     * after writing every value into the given properties. Nothing is written when an error is
     * returned.
     */
    private ApplyResult validateAndApply(final AppProperties appProperties) {
        final boolean newUseProxyForConnections = useProxyCheck.getSelection();
        ObjectSetting protocol = ObjectSetting.fromText(protocolCombo.getText());
        
        final String host = hostText.getText().trim();
        
        final String portString = portText.getText().trim();
        // Host, port and protocol are required only while the proxy is enabled; with it disabled,
        // incomplete values are still stored.
        if (newUseProxyForConnections) {
            if (host.isEmpty()) {
                return new ApplyResult(
                        "Network",
                        "Please specify a host name or address.",
                        hostText::setFocus
                );
            }
            if (portString.isEmpty()) {
                return new ApplyResult(
                        "Network",
                        "Please specify a port number.",
                        portText::setFocus
                );
            }
            if (protocol == ObjectSetting.NONE) {
                return new ApplyResult(
                        "Network",
                        "Please specify a protocol.",
                        protocolCombo::setFocus
                );
            }
        }

        // Parsing also runs with the proxy disabled: "8080" stores 8080, while "", "abc" or
        // "70000" store 0 there; with the proxy enabled those values return the "valid port"
        // message instead.
        int port = 0;
        try {
            port = Integer.parseInt(portString);
            if (port <= 0 || port > 65535) {
                // Out-of-range numbers reuse the parse-failure path so that both cases get the
                // same handling.
                throw new NumberFormatException();
            }
        } catch (NumberFormatException e) {
            if (newUseProxyForConnections) {
                return new ApplyResult(
                        "Network",
                        "Please specify a valid port number.",
                        portText::setFocus
                );
            }
            port = 0;
        }

        appProperties.setProxyEnabled(newUseProxyForConnections);
        appProperties.setProxySettings(new ProxySettings(protocol, host, port));
        // Only "Same as application-wide" gives false; either other radio marks the license
        // configuration as separate.
        appProperties.setUseDifferentProxyConfigForLicenseManager(!sameAsAppButton.getSelection());
        // The method is overwritten only for NO_PROXY or SYSTEM; with "Same as application-wide"
        // the previously stored method is kept.
        if (noProxyButton.getSelection()) {
            appProperties.getProxyConfigForLicenseManager().setMethod(ProxySelectionMethod.NO_PROXY);
        }
        if (systemProxyButton.getSelection()) {
            appProperties.getProxyConfigForLicenseManager().setMethod(ProxySelectionMethod.SYSTEM);
        }
        // "No proxy" stores an empty username and password instead of keeping whatever the
        // disabled fields still contain.
        if (noProxyButton.getSelection()) {
            appProperties.getProxyConfigForLicenseManager().setBasicAuthUsername("");
            appProperties.getProxyConfigForLicenseManager().setBasicAuthCredentials(new SecretChars("".toCharArray()));
        } else {
            appProperties.getProxyConfigForLicenseManager().setBasicAuthUsername(usernameText.getText());
            appProperties.getProxyConfigForLicenseManager().setBasicAuthCredentials(new SecretChars(passwordText.getTextChars()));
        }

        return null;
    }

    @Override
    public void refresh() {
        final boolean newUseProxyForConnections = useProxyCheck.getSelection();
        if (proxyWarningLabel != null) {
            proxyWarningLabel.setText("Please note that this proxy configuration will not enable Orbit Desk's IntelliShell to connect through the given proxy, since the underlying Mongo Shell does not support proxy connections.");
            proxyWarningLabel.setEnabled(newUseProxyForConnections);
        }
        proxyStatusIcon.setEnabled(newUseProxyForConnections);
    }

    /**
     * Enables the protocol, host and port fields only while the proxy check is selected.
     */
    final void updateEnabledState() {
        final boolean newUseProxyForConnections = useProxyCheck.getSelection();
        protocolCombo.setEnabled(newUseProxyForConnections);
        hostText.setEnabled(newUseProxyForConnections);
        portText.setEnabled(newUseProxyForConnections);
        // The icon and label are created after the first call from createControl, so they are
        // skipped until both exist.
        if (null != proxyStatusIcon && null != proxyWarningLabel ) {
            proxyStatusIcon.setEnabled(newUseProxyForConnections);
            proxyWarningLabel.setEnabled(newUseProxyForConnections);
        }
    }

}
