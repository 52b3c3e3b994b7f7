/*
 * Shows the license dialog: a list of account, license and offer entries on the left, and on the
 * right a stacked panel that shows the detail control for the selected entry. refreshLicenseList
 * rebuilds the list and the stack together, adding one child control for each list item, so list
 * index N always maps to stack child N. updateSelectedPanel relies on that mapping. Actions from
 * the panels, such as sign out, delete, extend trial and continue non-commercial, change license
 * or account state and then go through resetAndRefresh. The import path runs from the link to
 * onImportClicked, then ImportLicenseDialog, then importLicense, which validates the details,
 * stores the key and sends a record.
 */
package t3.common.lic.ui;

import com.google.common.collect.Lists;

import java.util.ArrayList;

import org.apache.commons.validator.routines.EmailValidator;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.common.auth.AccountDetails;
import t3.common.auth.AuthSession;
import t3.common.license.DefaultLicense;
import t3.common.license.License;
import t3.common.license.LicenseManager2;
import t3.common.license.LicenseRecordSender;
import t3.common.lic.standalone.LicenseData;
import t3.common.lic.standalone.LicenseKeyParser;
import t3.common.lic.noncommercial2.LicensePolicy;
import t3.common.lic.noncommercial2.DefaultLicensePolicy;
import t3.common.lic.trial.TrialExtendPanel;
import t3.common.lic.noncommercial.NonCommercialPanel;
import t3.common.lic.dialog.ImportLicenseDialog;
import t3.common.lic.trial2.TrialLicense;
import t3.eldanex.actions.AppWindow;
import t3.utils.AppLicense;
import t3.utils.Feature2;
import t3.utils.Platform;
import t3.utils.TextUtils;
import t3.utils.appprops.AppProperties;
import app.utils.gui.ColorUtils;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.gui.theming.ThemeManager;

public class AboutDialogs extends BaseDialog {
    private static final boolean debugMode = false;
    /**
     * Selects the button bar layout: true gives a single default OK button, false gives a
     * non-default Close button; both use OK_ID.
     */
    private final boolean okOnly;

    private List licenseList;
    private Composite detailPanel;
    private StackLayout detailLayout;

    /**
     * Answers every license lookup here and receives imports and deletes; licenseChecker is built
     * over this same instance.
     */
    private final LicenseManager2 licenseStore = new LicenseManager2();
    private final AuthSession accountManager = new AuthSession();

    /**
     * Shares licenseStore with the dialog, so eligibility checks see keys imported or cleared
     * while the dialog is open.
     */
    private final LicensePolicy licenseChecker =
        new DefaultLicensePolicy(AppProperties.getInstance(), licenseStore);

    /**
     * Private, so instances come only from show; blocking on open makes open() return only after
     * the dialog closes.
     */
    private AboutDialogs(final Shell parentShell, boolean okOnly) {
        super(parentShell);
        setBlockOnOpen(true);
        this.okOnly = okOnly;
    }

    /**
     * create() runs before open() so the shell exists and can be centered and given a minimum size
     * before it is shown.
     */
    public static void show(final Shell parentShell, boolean okOnly) {
        AboutDialogs dialog = new AboutDialogs(parentShell, okOnly);
        dialog.create();
        dialog.open();
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    public void create() {
        // centerOnParent needs the shell built by super.create(); the resulting size becomes the
        // minimum, so the user can enlarge the dialog but not shrink it.
        super.create();
        centerOnParent();
        getShell().setMinimumSize(getShell().getSize());
    }

    @Override
    protected Control createContents(final Composite parent) {
        Control result = super.createContents(parent);
        // Packs the shell to the preferred size of the contents once both the dialog area and the
        // button bar exist.
        getShell().pack(true);
        return result;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        getShell().setText("My License");
        Composite composite = (Composite)super.createDialogArea(parent);

        // Two-column pane: the list fills column one and the detail stack fills column two; both
        // grab extra space.
        Composite mainPane = new Composite(composite, SWT.NONE);
        mainPane.setLayoutData(LayoutDataBuilder.newBuilder().withPadding(4, 4).grab(true, true).build());
        mainPane.setLayout(LayoutBuilder.newBuilder().columns(2).margins(0, 0, 0, 0).build());

        boolean mac = Platform.isMac();

        // On macOS the list is built with SWT.NONE and gets its border from the paint listener
        // below.
        licenseList = new List(mainPane, mac ? SWT.NONE : SWT.BORDER);
        if (mac) {
            // the list is created without a border on macOS, so one is painted here
            int strokeWidth = SwtHelper.scaleX(1);
            final Color lineColor = ThemeManager.instance.isDarkTheme() ?
                ColorUtils.fromRgb(0x56, 0x56, 0x56) : ColorUtils.fromRgb(0xc5, 0xc5, 0xc5);
            licenseList.addPaintListener(e -> {
                Rectangle bounds = licenseList.getBounds();
                e.gc.setForeground(lineColor);
                // Width and height are reduced by the stroke so the right and bottom lines fall
                // inside the list's area.
                e.gc.drawRectangle(
                    bounds.x,
                    bounds.y,
                    bounds.width - strokeWidth,
                    bounds.height - strokeWidth);
            });
        }
        licenseList.setLayoutData(LayoutDataBuilder.newBuilder().withPadding(4, 4).grab(true, true).build());
        // Each selection change raises the stack child with the same index as the selected list
        // item.
        licenseList.addSelectionListener(new ListSelectionHandler(this));

        detailPanel = new Composite(mainPane, SWT.NONE);
        // The detail stack asks for 400x400 but never goes below 300x300, so the larger detail
        // panels have room.
        detailPanel.setLayoutData(LayoutDataBuilder.newBuilder().withPadding(4, 4).grab(true, true).minSize(300, 300).size(400, 400).build());
        detailLayout = new StackLayout();
        detailPanel.setLayout(detailLayout);

        // The fill labels above and below pad the import link inside the dialog area.
        SwtHelper.addFillLabel(composite);

        Link importLink = new Link(composite, SWT.NONE);
        importLink.setText("Using a legacy license? " +
            "<a href=\"" + "import-standalone-key" + "\">Click here to import your license key</a>.");
        importLink.addSelectionListener(new ImportLinkListener(this));

        SwtHelper.addFillLabel(composite);

        // Must run after licenseList, detailPanel and detailLayout are all assigned, since it
        // fills the list and the stack.
        refreshLicenseList();
        return composite;
    }

    /**
     * Package-private so that ImportLinkListener and the status panel's request callback can call
     * it. If a license is already stored, the import is refused with an error and the import
     * dialog is never opened.
     */
    final void onImportClicked() {
        if (licenseStore.hasStoredLicense()) {
            MessageDialogs.showError(
                this.getShell(),
                "Cannot Import a New License",
                "Cannot import a new license! This setting is managed by your organization administrator. Please contact your administrator if your " +
                    "license has expired."
            );
        }
        else {
            showImportDialog();
        }
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Both branches map to OK_ID, so closing from either button reports OK to the caller.
        if (okOnly) {
            createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        }
        else {
            createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, false);
        }
    }

    protected Point getInitialSize() {
        // Scaled to the display: 640x440 logical units.
        return new Point(SwtHelper.scaleX(640), SwtHelper.scaleY(440));
    }

    /**
     * Only an OK result from the import dialog proceeds. A successful import updates the global
     * license state first and then rebuilds the list, so the rebuilt entries read the new state.
     */
    private void showImportDialog() {

        ImportLicenseDialog importDialog = new ImportLicenseDialog(getShell());
        importDialog.setBlockOnOpen(true);
        importDialog.create();
        if (IDialogConstants.OK_ID == importDialog.open()) {
            if (importLicense(importDialog.getLicenseKey(), importDialog.getFirstName(),
                              importDialog.getLastName(), importDialog.getEmail())) {
                AppLicense.refreshLicenseState();
                refreshLicenseList();
            }
        }
    }

    /**
     * Order fixes the indices: the account entry and its status panel come first at index 0, then
     * one entry per license, then the trial-extension offer, then the non-commercial offer. Each
     * list add is paired with exactly one new child of detailPanel.
     */
    private void refreshLicenseList() {
        java.util.List<License> licenses = new ArrayList<>();

        License registeredLicense = licenseStore.getBestRegisteredLicense();
        License nonCommercialLicense = licenseStore.getCoreLicense();
        License enterpriseLicense = licenseStore.getEnterpriseLicense();

        // Keeps only a standalone registered license, a non-commercial license that has not
        // expired, and a trial license that has not expired.
        if (registeredLicense instanceof LicenseData) {
            licenses.add(registeredLicense);
        }
        if (nonCommercialLicense instanceof t3.common.lic.noncommercial2.NonCommercialLicense &&
            !((t3.common.lic.noncommercial2.NonCommercialLicense) nonCommercialLicense).isExpired()) {

            licenses.add(nonCommercialLicense);
        }

        if (enterpriseLicense instanceof TrialLicense && !((TrialLicense) enterpriseLicense).getExpired()) {
            licenses.add(enterpriseLicense);
        }

        // topControl is cleared before the old children are disposed, so the stack never points at
        // a disposed control.
        licenseList.removeAll();

        detailLayout.topControl = null;
        for (Control c : detailPanel.getChildren()) {
            if (c != null) c.dispose();
        }

        AccountDetails account = accountManager.getAccountDetails();
        // The entry has two lines; the email is cut to 40 characters, and a null account shows
        // "Not logged in".
        licenseList.add("Acme Account \n" + (account == null ? "Not logged in" : TextUtils.truncate(account.getEmail(), 40)));

        LicenseStatusPanel statusPanel = new LicenseStatusPanel(detailPanel);
        statusPanel.setSignOutCallback(this::signOut);
        // The status callback posts resetAndRefresh to the UI thread through asyncExecIfAlive
        // instead of running it inline.
        statusPanel.setStatusCallback(() -> SwtHelper.asyncExecIfAlive(getShell(), this::resetAndRefresh));
        statusPanel.setRequestCallback(this::onImportClicked);

        // list entries and stacked panels are added in the same order, so selection index matches child index
        for (License license : licenses) {
            // The formatter's visit methods return String, so the cast holds for every license
            // type.
            String text = (String)license.accept(new LicenseTextFormatter());
            licenseList.add(text);
            // The factory creates exactly one child under detailPanel for each license, keeping
            // the list and stack indices aligned.
            license.accept(new LicensePanelFactory(this, detailPanel));
        }
        // The extension offer appears only when no enterprise license is active and the store
        // reports that the trial can be renewed.
        if (!licenseStore.isEnterpriseActive() && licenseStore.canRenewTrial()) {
            licenseList.add("Trial License (extended) \nAvailable");
            new TrialExtendPanel(detailPanel).setOnExtend(this::resetAndRefresh);
        }
        // The non-commercial offer appears only when the user is eligible and the global license
        // state is not active.
        if (licenseChecker.isEligibleForNonCommercial()
            && !AppLicense.getLicenseState().getStatus().isActive()) {
            licenseList.add("Non-commercial");
            new NonCommercialPanel(detailPanel).setOnContinue(this::resetAndRefresh);
        }

        // The account entry is always added, so this branch always runs and the first entry, the
        // account, is shown.
        if (licenseList.getItemCount() > 0) {
            licenseList.select(0);
            updateSelectedPanel();
        }
    }

    /**
     * Maps the selected list index to the stack child with the same index. No selection (-1), or
     * an index past the child count, leaves the current panel as it is.
     */
    final void updateSelectedPanel() {
        int idx = licenseList.getSelectionIndex();
        if (idx < 0) return;
        Control[] children = detailPanel.getChildren();
        if (children.length > idx) {
            Control child = children[idx];
            if (child != null) {
                detailLayout.topControl = child;
                // Lays out from the parent with all descendants, so the new top panel's size is
                // reflected in the whole pane.
                detailPanel.getParent().layout(true, true);
            }
        }
    }

    /**
     * Wired as the delete action of the standalone license panel; on confirmation it clears the
     * stored license and the user details, then refreshes everything.
     */
    final void confirmDeleteLicense() {
        if (MessageDialog.openConfirm(getShell(), "Delete current license",
                "The installed license key will be deleted. Do you want to continue?")) {
            clearStoredLicense();
            resetAndRefresh();
        }
    }

    private void signOut() {
        // Example: the main window is open and all three licenses are inactive, so attach is true
        // and the user is asked to close the app and sign out.
        boolean attach = hasDataManager() && !hasActiveLicense();
        String title = attach ? "Sign out and close" : "Sign out";
        String message = attach ?
            "Please confirm that you want to close DataDesk and sign out from your Acme Account." :
            "Please confirm that you want to sign out from your Acme Account.";
        if (MessageDialog.openConfirm(getShell(), title, message)) {
            if (attach) {
                close();
                // Logout is deferred until the main window has closed, passed as the closeThen
                // action; this dialog is closed first.
                AppWindow.current().closeThen(accountManager::logout);
            }
            else {
                accountManager.logout();
                resetAndRefresh();
            }
        }
    }

    private boolean hasDataManager() { return AppWindow.current() != null; }

    /**
     * True if any of the registered, core or enterprise lookups reports an active status.
     */
    private boolean hasActiveLicense() {
        return Lists.newArrayList(
            licenseStore.getBestRegisteredLicense(),
            licenseStore.getCoreLicense(),
            licenseStore.getEnterpriseLicense()
        ).stream().anyMatch(l -> l.getStatus().isActive());
    }

    /**
     * Global license state is refreshed first so that the main window notice and the rebuilt list,
     * which reads AppLicense status for the non-commercial offer, both see the new state.
     */
    private void resetAndRefresh() {
        AppLicense.refreshLicenseState();
        AppWindow dm = AppWindow.current();
        if (dm != null) {
            dm.refreshLicenseNotice();
        }

        refreshLicenseList();
    }

    private void showError(String message) {
        showErrorWithCause(message, null);
    }

    private void showErrorWithCause(String message, Throwable cause) {
        MessageDialogs.showErrorWithCause(getShell(), "Error", message, cause);
    }

    /**
     * Centers on the parent shell, or on the primary monitor when there is no parent; does nothing
     * before the shell exists. Example: parent x=100, width 1000, shell width 640 gives x =
     * (1000-640)/2 + 100 = 280.
     */
    @Override
    protected void centerOnParent() {
        if (getShell() == null) {
            return;
        }

        Rectangle parentBounds;
        if (getParentShell() != null) {
            parentBounds = getParentShell().getBounds();
        } else {
            parentBounds = Display.getCurrent().getPrimaryMonitor().getBounds();
        }
        Rectangle shellBounds = getShell().getBounds();

        int x = ((parentBounds.width - shellBounds.width) / 2) + parentBounds.x;
        int y = ((parentBounds.height - shellBounds.height) / 2) + parentBounds.y;
        getShell().setLocation(new Point(x, y));
    }

    /**
     * Returns true only when the key resolves to an active license, which is then stored and
     * reported. Every failure path shows an error, except inactive licenses of other types and
     * unexpected exceptions for keys the store does not hold.
     */
    private boolean importLicense(
            String keyValue,
            String firstName,
            String lastName,
            String email) {

        // The normalized key is used for lookup, storage and the hasKey check alike.
        keyValue = LicenseKeyParser.normalizeKey(keyValue);

        EmailValidator validator = EmailValidator.getInstance();
        // The user details are checked before the key is looked up, so a bad email blocks the
        // import even with a valid key.
        if (!validator.isValid(email) || firstName.isEmpty() || lastName.isEmpty()) {
            showError("First Name, Last Name and Email are mandatory fields.");
            return false;
        }

        try {
            License license = licenseStore.findLicenseForKey(keyValue);
            // Active: persist the store, record the key, then send the user details together with
            // the license.
            if (license.getStatus().isActive()) {
                licenseStore.persistStore();
                licenseStore.setLicenseKey(keyValue);
                new LicenseRecordSender().sendRecord(firstName, lastName, email, license);
                return true;
            }
            else {
                // An inactive DefaultLicense means no license matched the key. An expired
                // LicenseData gets the expiry message. A LicenseData that is not expired but still
                // inactive gets the updates-period message.
                if (license instanceof DefaultLicense) {
                    showError("We could not find any license on your system.");
                    return false;
                } else if (license instanceof LicenseData) {
                    LicenseData ld = (LicenseData) license;
                    if (ld.isExpired()) {
                        showExpiredLicenseMessage(ld);
                        return false;
                    }
                    showExpiredUpdatesMessage();
                    return false;
                }

                return false;
            }
        }
        catch (SecurityException ex) {
            Logger.error(ex, "import of the registered license failed");
            showError("Your license key seems to be corrupted. Make sure you have copied all text " +
                      "between and including the --- markers at the start and end of the license key.");
        }
        catch (Exception ex) {
            if (licenseStore.hasKey(keyValue)) {
                showError("This license key is only recognized by newer versions of DataDesk.");
            }
        }

        return false;
    }

    /**
     * Builds the expiry error with a homepage link and a sales link, both tagged with the same
     * tracking parameters. The LocalDate expiry is converted to java.sql.Date for
     * TextUtils.formatDate.
     */
    private void showExpiredLicenseMessage(LicenseData ld) {
        Feature2 homepage = Feature2.homePage.withUtmSource("license-manager").withUtmMedium("dialog")
            .withUtmCampaign("inapp").withUtmContent("expired-standalone-license-import");

        Feature2 support = Feature2.salesSupport.withUtmSource("license-manager").withUtmMedium("dialog")
            .withUtmCampaign("inapp").withUtmContent("expired-standalone-license-import");

        String message = "Thank you for using DataDesk. This license expired on " + TextUtils.formatDate(java.sql.Date.valueOf(ld.getExpiryDate())) + "." +
            "\n\nTo continue using DataDesk, you will need to purchase a license key.\n" +
            "Please visit " + homepage.formatHtmlLink("datadesk.example") + " to find out more about " +
            "available licensing options.\n\n" +
            "If you need more time, please " + support.formatHtmlLink("reach our sales team") +
            " and we\u2019ll help you out.";

        showError(message);
    }

    /**
     * Shown when a standalone key is not expired but is not active for this version; points to the
     * sales email.
     */
    private void showExpiredUpdatesMessage() {
        String message = "It looks like you are trying to use a version of DataDesk which was released " +
            "after the expiration date of your free updates period.\n\n" +
            "To continue using this version and future new versions of DataDesk, you will need to renew your " +
            "license. Please email us at " + Feature2.salesEmail + " to receive your renewal discount.";
        showError(message);
    }

    /**
     * Blanks the stored first name, last name and email in AppProperties and saves them; these are
     * the values LicensePanelFactory displays.
     */
    private void clearStoredLicense() {
        licenseStore.persistStore();
        AppProperties.getInstance().setUserFirstName("");
        AppProperties.getInstance().setUserLastName("");
        AppProperties.getInstance().setUserEmail("");
        AppProperties.getInstance().save();
    }
}
