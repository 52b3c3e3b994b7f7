/*
 * Builds the license status page as one SWT composite, choosing its whole layout once in the
 * constructor. With no signed-in account it shows a sign-in page; otherwise it shows the account
 * email, any license warnings, and either a details table or a no-license notice with a request
 * link. Buttons and links hand their work to small listener classes in this package, which reach
 * back into the panel for its shell, its AuthSession, its layout helpers and the callbacks set
 * through the three setters. A refresh runs on a background thread and reports back only through
 * statusCallback, so new license data appears only through what that callback does.
 */
package t3.common.lic.ui;

import com.google.common.collect.Lists;

import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.List;
import java.util.Locale;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.pmw.tinylog.Logger;

import t3.common.auth.AccountDetails;
import t3.common.auth.AuthCodeHandler;
import t3.common.auth.AuthSession;
import t3.common.license.License;
import t3.common.lic.account.AccountLicense;
import t3.common.lic.account.LicenseManager;
import t3.common.lic.account.RefreshSchedule;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.WidgetFactory;
import t3.utils.Feature2;

class LicenseStatusPanel extends Composite {

    /**
     * FULL style with a fixed English locale gives the weekday, month name, day and year, the same
     * on every machine whatever its default locale.
     */
    private final static DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL).withLocale(Locale.ENGLISH);


    /**
     * Refreshes in checkAccountStatus go through this instance.
     */
    private final LicenseManager licenseService = LicenseManager.getInstance();
    /**
     * One session per panel, package-visible because SignInListener starts the login through it.
     */
    final AuthSession accountService = new AuthSession();

    /**
     * Run on the refresh thread in checkAccountStatus, not on the UI thread; if it is null,
     * nothing is called after a refresh.
     */
    private Runnable statusCallback;
    /**
     * Read by SignOutListener, which skips the call when it is null.
     */
    Runnable signOutCallback;
    /**
     * Handed unchanged to RequestAccessDialog by RequestAccessListener, so that dialog receives
     * null if no callback was set.
     */
    Runnable requestCallback;

    public LicenseStatusPanel(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(LayoutBuilder.fillDefaults().equalWidth(false).create());
        setLayoutData(LayoutDataBuilder.fillDefaults().align(4, 4).grab(true, true).create());
        // Read only here: the widget tree is fixed by whether this is null, and the panel changes
        // afterwards only through SignInListener's swap to a progress label.
        AccountDetails accountDetails = this.accountService.getAccountDetails();
        if (accountDetails == null) {
            Composite comp = new Composite(this, SWT.NONE);
            comp.setLayout(LayoutBuilder.swtDefaults().create());
            comp.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, true).create());
            Label label = new Label(comp, SWT.WRAP);
            label.setLayoutData(createLabelData());
            label.setText("You're currently not signed in to Orbitdesk.\n" + "\n" +
                    "If you have a Orbitdesk Account with access to a license, please click the button below and follow the instructions in your browser to sign in.");
            Button buttonSignIn = new Button(comp, SWT.NONE);
            buttonSignIn.setText("Sign in via browser");
            buttonSignIn.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.CENTER, SWT.TOP).grab(true, false).indent(0, 10).create());
            final Link linkNetworkSettings = new Link(comp, SWT.NONE);
            linkNetworkSettings.setText("<a href=\"network-settings\">Network proxy settings</a>");
            linkNetworkSettings.addSelectionListener(new NetworkSettingsListener(this));
            // Hidden at first; SignInListener shows it once the browser login has been started.
            final Link linkCodeAuth = new Link(comp, SWT.NONE);
            linkCodeAuth.setText("<a href=\"manually-enter-login-code\">Click here if your browser asks you to paste a login code</a>");
            linkCodeAuth.setVisible(false);
            // One handler is shared by the sign-in button and the code link, so a code typed into
            // LoginCodeDialog reaches the same flow the button started.
            AuthCodeHandler loginFlow = new AuthCodeHandler();
            buttonSignIn.addSelectionListener(new SignInListener(this, loginFlow, comp, linkCodeAuth));
            linkCodeAuth.addSelectionListener(new LoginCodeListener(this, loginFlow));
            SwtHelper.addFillLabel(comp);
            // Placed inside comp, so when SignInListener disposes comp after login the licensing
            // options disappear with the rest of the sign-in page.
            addLicensingOptions(comp);
        } else {
            Composite composite = new Composite(this, SWT.NONE);
            composite.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).create());
            composite.setLayout(LayoutBuilder.swtDefaults().numColumns(2).create());
            Label label = new Label(composite, SWT.NONE);
            label.setLayoutData(createLabelData());
            label.setText("Signed in as");
            Button buttonSignOut = new Button(composite, SWT.NONE);
            buttonSignOut.setText("Sign out");
            buttonSignOut.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.RIGHT, SWT.FILL).create());
            buttonSignOut.addSelectionListener(new SignOutListener(this));
            // Added to the panel itself rather than the two-column header row, so the email sits
            // on its own line below "Signed in as".
            final CLabel labelAccount = new CLabel(this, SWT.NONE);
            labelAccount.setLayoutData(createLabelData());
            labelAccount.setText(accountDetails.getEmail());
            labelAccount.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
            SwtHelper.addFillLabel(this);
            License license = this.licenseService.getLicense();
            // Only an AccountLicense gets warnings and a details table; any other license type, or
            // null, falls to the no-license branch.
            if (license instanceof AccountLicense) {
                AccountLicense accountLicense = (AccountLicense) license;
                RefreshSchedule refreshSchedule = this.licenseService.getLicenseState();
                // The four checks are independent, so several warnings can stack, always in the
                // order token, expired, too many machines, no seat.
                if (refreshSchedule.getEnabled()) {
                    showTokenExpiryWarning(this, refreshSchedule);
                }
                if (accountLicense.getStatus().isExpired()) {
                    showExpiredWarning(this);
                }
                if (accountLicense.getStatus().hasTooManyMachines()) {
                    showTooManyComputersWarning(this, accountDetails.getEmail());
                }
                if (accountLicense.getStatus().hasNoSeat()) {
                    showNoSeatWarning(this, accountDetails.getEmail());
                }
                Label licHeaderLabel = new Label(this, SWT.NONE);
                licHeaderLabel.setLayoutData(createLayoutBuilder().create());
                licHeaderLabel.setText("Your license details:");
                String editionString;
                // A null edition shows "(no seat)" with no non-commercial suffix; otherwise an
                // edition printing as E becomes "E (Non-commercial)" when the license is
                // non-commercial.
                if (accountLicense.getEdition() == null) {
                    editionString = "(no seat)";
                } else {
                    editionString = accountLicense.getEdition().toString();
                    if (accountLicense.isNonCommercial()) {
                        editionString = editionString + " (Non-commercial)";
                    }
                }
                // List order is row order in the table; each Pair's first value feeds the left
                // column and its second value feeds the right column.
                List<Pair<String, String>> data = Lists.newArrayList(
                        new Pair<>("License ID:", accountLicense.getLicenseId()),
                        new Pair<>("Edition:", editionString),
                        new Pair<>("Valid until:", DATE_FORMATTER.format(accountLicense.getExpiryDate())));
                showLicenseDetails(this, data);
                addRefreshButton(this);
            } else {
                Label label1 = new Label(this, SWT.WRAP);
                label1.setLayoutData(createLayoutBuilder().indent(0, 10).create());
                label1.setText("There is no license associated with this account.");
                addRefreshButton(this);
                final Link link = new Link(this, SWT.WRAP);
                link.setLayoutData(createLayoutBuilder().align(SWT.RIGHT, SWT.CENTER).create());
                link.setText("<a href=\"i-do-have-a-license\">But I do have a license</a>");
                link.addSelectionListener(new RequestAccessListener(this, accountDetails));
            }
            // Same condition as the else branch above, so the licensing options are added after
            // the refresh button and request link only when there is no account license.
            if (!(license instanceof AccountLicense)) {
                SwtHelper.addFillLabel(this);
                addLicensingOptions(this);
            }
        }
    }

    private void showTokenExpiryWarning(Composite parent, RefreshSchedule refreshSchedule) {
        // A negative interval picks the expired wording; the chosen header is both the link text
        // and the dialog title.
        String header = refreshSchedule.getInterval().isNegative() ? "Usage token has expired" : "Usage token will expire soon";
        addWarningLink(parent, header, () -> (new UsageTokenDialog(getShell(), header)).open());
    }

    private void showExpiredWarning(Composite parent) {
        // Program.launch opens the purchase URL with the system's default handler.
        addWarningLink(parent, "Your license has expired. Click here to renew", () -> Program.launch(Feature2.PurchaseUrl.getUrl()));
    }

    private void showTooManyComputersWarning(Composite parent, String userEmail) {
        String header = "Your license is being used in too many computers";
        addWarningLink(parent, header, () -> {
            // The dialog gets the account email so its text can refer to the signed-in user.
            LicenseUsageLimitDialog dialog = new LicenseUsageLimitDialog(getShell(), header);
            dialog.setAccountName(userEmail);
            dialog.open();
        });
    }

    private void showNoSeatWarning(Composite parent, String userEmail) {
        String header = "You have no seat assigned";
        addWarningLink(parent, header, () -> {
            NoSeatDialog dialog = new NoSeatDialog(getShell(), header);
            dialog.setUser(userEmail);
            dialog.open();
        });
    }

    /**
     * Builds a warning icon beside a link whose whole text is wrapped in one anchor, so clicking
     * anywhere on the text runs the runnable.
     */
    private void addWarningLink(Composite parent, String markup, Runnable runnable) {
        Composite comp = new Composite(parent, SWT.NONE);
        comp.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.LEFT, SWT.CENTER).grab(true, false).create());
        comp.setLayout(LayoutBuilder.swtDefaults().numColumns(2).equalWidth(false).create());
        Label icon = new Label(comp, SWT.NONE);
        icon.setImage(IconRegistry.getIcon(IconKey.Warning));
        icon.setLayoutData(LayoutDataBuilder.swtDefaults().create());
        Link link = new Link(comp, SWT.NONE);
        link.setLayoutData(createLabelData());
        link.setText("<a>" + markup + "</a>");
        link.addSelectionListener(new RunnableListener(this, runnable));
    }

    private void addRefreshButton(Composite parent) {
        // The button is passed to its own listener so the listener can disable it and change its
        // label while the refresh runs.
        final Button buttonRefresh = new Button(parent, SWT.NONE);
        buttonRefresh.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.END, SWT.CENTER).create());
        buttonRefresh.setText("Refresh license info");
        buttonRefresh.addSelectionListener(new RefreshListener(this, buttonRefresh));
    }

    private void addLicensingOptions(Composite parent) {
        // Two-column row with the prompt on the left and the licensing options button on the
        // right.
        Composite composite1 = new Composite(parent, SWT.NONE);
        composite1.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).create());
        composite1.setLayout(LayoutBuilder.swtDefaults().numColumns(2).create());
        Label label1 = new Label(composite1, SWT.WRAP);
        label1.setLayoutData(createLayoutBuilder().create());
        label1.setText("Don't have a license yet? Check out our options.");
        Button button = new Button(composite1, SWT.NONE);
        button.setText("Licensing options");
        button.setLayoutData(LayoutDataBuilder.swtDefaults().create());
        button.addSelectionListener(new LicensingOptionsListener(this));
        // This label and the support link below go straight into parent, so they follow the
        // parent's layout rather than the two-column row.
        Label label2 = new Label(parent, SWT.WRAP);
        label2.setLayoutData(createLayoutBuilder().indent(0, 20).create());
        label2.setText("If you believe your organization has purchased licensing for you, but you have not received an invitation, please request access to your license admin.");
        Link link = new Link(parent, SWT.WRAP);
        link.setLayoutData(createLayoutBuilder().indent(0, 10).create());
        // The support link's HTML carries UTM source and medium values that mark it as coming from
        // this dialog.
        link.setText("For any issues " + Feature2.salesSupport.withUtmSource("license-manager").withUtmMedium("dialog").formatHtmlLink("feel free to reach us"));
        SwtHelper.addLinkListener(link);
    }

    final void checkAccountStatus() {
        (new Thread(() -> {
            try {
                this.licenseService.refreshLicense();
            } catch (Exception exception) {
                // Refresh failures are logged at debug level only and do not stop the callback
                // below from running.
                Logger.debug(exception);
            }
            // Runs on this background thread after either success or failure, so any widget work
            // inside the callback has to be moved to the display thread.
            if (this.statusCallback != null) {
                this.statusCallback.run();
            }
        }, "Check account-based license status")).start();
    }

    /**
     * Package-visible so SignInListener can lay out its progress label the same way as the panel's
     * own labels.
     */
    final GridData createLabelData() {
        return createLayoutBuilder().create();
    }

    /**
     * Returns a new builder on each call, so callers can add indent or alignment without affecting
     * other controls.
     */
    private LayoutDataBuilder.Factory createLayoutBuilder() {
        return LayoutDataBuilder.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(true, false);
    }

    public void setSignOutCallback(Runnable runnable) {
        this.signOutCallback = runnable;
    }

    public void setStatusCallback(Runnable runnable) {
        this.statusCallback = runnable;
    }

    public void setRequestCallback(Runnable runnable) {
        this.requestCallback = runnable;
    }


    /**
     * Adds a table showing the account-based license's properties.
     */
    private void showLicenseDetails(Composite parent, List<Pair<String, String>> items) {
        Composite comp = new Composite(parent, SWT.NONE);
        comp.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, true).create());
        // The viewer wraps the table that WidgetFactory created, so columns added to that table
        // are the ones the viewer renders.
        Table table = (Table) WidgetFactory.TABLE.create(comp);
        TableViewer tableViewer = new TableViewer(table);
        TableColumn column1 = new TableColumn(table, SWT.NONE);
        column1.setResizable(false);
        TableViewerColumn cellEditor1 = new TableViewerColumn(tableViewer, column1);
        cellEditor1.setLabelProvider(new FirstColumnLabelProvider(this));
        TableColumn column2 = new TableColumn(table, SWT.NONE);
        column2.setResizable(false);
        TableViewerColumn cellEditor2 = new TableViewerColumn(tableViewer, column2);
        cellEditor2.setLabelProvider(new SecondColumnLabelProvider(this));
        TableColumnLayout layout = new TableColumnLayout();
        // Weights 2 and 3 split the width 40/60, so a 500-pixel table gives columns of 200 and 300
        // pixels; resizing is disabled on both columns.
        layout.setColumnData(column1, new ColumnWeightData(2));
        layout.setColumnData(column2, new ColumnWeightData(3));
        comp.setLayout(layout);
        // The input is cast to a List and each Pair element becomes one row for the two label
        // providers.
        tableViewer.setContentProvider((IStructuredContentProvider) input -> ((List) input).toArray());
        tableViewer.setInput(items);
    }

}
