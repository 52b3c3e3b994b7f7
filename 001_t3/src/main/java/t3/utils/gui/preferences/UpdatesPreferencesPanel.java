/*
 * Builds a one-column panel of update, Quickstart, What's New and telemetry options. The license
 * type decides which update checkbox appears: non-commercial users get "Notify me", commercial
 * users get "Check for new updates", which edition or registry policy may lock. Only commercial
 * users get the telemetry opt-in, its explanation and a "Learn more" link. The button fields are
 * shared with the selection listeners, which keep dependent checkboxes enabled only while their
 * parent is ticked. performOk reads those buttons back into AppProperties, so it must run after
 * createControl.
 */
package t3.utils.gui.preferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import t3.eldanex.actions.AppWindow;
import t3.utils.AppLicense;
import t3.utils.appprops.AppProperties;
import t3.utils.features.AppFeatures;
import t3.utils.registry.PathStrings;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.telemetry.ConnectionLogger;

class UpdatesPreferencesPanel implements PreferencePage {
    /**
     * Selects which controls createControl builds and which branch performOk uses to save them.
     */
    private final LicenseType licenseType;
    /**
     * Package-visible so the listener classes can read and toggle them. Only one of
     * checkForUpdatesButton and notifyUpdatesButton is created, for the matching license type; the
     * other stays null.
     */
    Button checkForUpdatesButton;
    Button autoDownloadButton;
    Button notifyUpdatesButton;
    Button quickstartButton = null;
    Button quickstartOnStartupButton;
    private Button whatsNewButton;
    private Button telemetryButton;

    UpdatesPreferencesPanel(LicenseType licenseType) {
        this.licenseType = licenseType;
    }

    @Override
    public Composite createControl(Composite parent) {
        Composite head = new Composite(parent, SWT.NONE);
        head.setLayout(LayoutBuilder.defaults().columns(1).equalWidth(false).margins(10, 10).spacing(10, 10).build());

        switch(this.licenseType) {
        case NonCommercialLicenseUser:
            this.notifyUpdatesButton = new Button(head, SWT.CHECK);
            this.notifyUpdatesButton.setText("Notify me about new updates");
            this.notifyUpdatesButton.setToolTipText("When checked, we'll let you know about new releases of this tool.");
            // The non-commercial checkbox shows isCheckForUpdates, while the commercial one shows
            // the separate isCheckForUpdatesCommercial property.
            this.notifyUpdatesButton.setSelection(AppProperties.getInstance().isCheckForUpdates());
            this.notifyUpdatesButton.addSelectionListener(new NotifyUpdatesSelectionListener(this));
            this.notifyUpdatesButton.setLayoutData(LayoutDataBuilder.defaults().align(SWT.LEFT, SWT.TOP).span(1, 1).grab(false, false).build());
            break;
        case CommercialLicenseUser:
            this.checkForUpdatesButton = new Button(head, SWT.CHECK);
            this.checkForUpdatesButton.setText("Check for new updates");
            this.checkForUpdatesButton.setToolTipText("When checked, we'll check for new releases of this tool periodically.");
            this.checkForUpdatesButton.setSelection(AppProperties.getInstance().isCheckForUpdatesCommercial());
            this.checkForUpdatesButton.addSelectionListener(new CheckUpdatesSelectionListener(this));
            this.checkForUpdatesButton.setLayoutData(LayoutDataBuilder.defaults().align(SWT.LEFT, SWT.TOP).span(1, 1).grab(false, false).build());
            // The edition or an administrator policy may take the choice away from the user
            if (AppLicense.getAppMetadata().isRestrictedEdition()) {
                this.checkForUpdatesButton.setEnabled(false);
                this.checkForUpdatesButton.setSelection(false);
                this.checkForUpdatesButton.setText(this.checkForUpdatesButton.getText() + " (not available in this edition)");
            } else if (Boolean.TRUE.equals(PathStrings.getBoolean("DisableManualUpdate"))) {
                this.checkForUpdatesButton.setEnabled(false);
                this.checkForUpdatesButton.setSelection(false);
                this.checkForUpdatesButton.setText(this.checkForUpdatesButton.getText() + " (Managed by Administrator)");
            } else if (PathStrings.getBoolean("DisableAutomaticUpdates") != null) {
                this.checkForUpdatesButton.setEnabled(false);
                this.checkForUpdatesButton.setSelection(!PathStrings.getBoolean("DisableAutomaticUpdates"));
                this.checkForUpdatesButton.setText(this.checkForUpdatesButton.getText() + " (Managed by Administrator)");
            }
        }

        this.autoDownloadButton = new Button(head, SWT.CHECK);
        this.autoDownloadButton.setText("Automatically download updates in the background");
        this.autoDownloadButton.setToolTipText("When checked, new updates will be automatically downloaded in the background.");
        // Enabled only while the license's own update checkbox is ticked. The && short-circuits on
        // the license check, so the other, null button is never read. A commercial box locked
        // unchecked by policy therefore disables auto-download as well.
        this.autoDownloadButton.setEnabled(this.licenseType.equals(LicenseType.NonCommercialLicenseUser) && this.notifyUpdatesButton.getSelection() || this.licenseType.equals(LicenseType.CommercialLicenseUser) && this.checkForUpdatesButton.getSelection());
        // The stored setting is loaded even when the box is disabled, and performOk saves whatever
        // this box shows.
        this.autoDownloadButton.setSelection(AppProperties.getInstance().isBackgroundUpdaterEnabled());
        this.autoDownloadButton.setLayoutData(LayoutDataBuilder.defaults().align(SWT.LEFT, SWT.TOP).span(1, 1).grab(false, false).indent(SwtHelper.scaleX(20), 0).build());
        // Restricted editions override everything above: auto-download is shown off and locked, so
        // performOk stores false.
        if (AppLicense.getAppMetadata().isRestrictedEdition()) {
            this.autoDownloadButton.setEnabled(false);
            this.autoDownloadButton.setSelection(false);
            this.autoDownloadButton.setText(this.autoDownloadButton.getText() + " (not available in this edition)");
        }

        this.quickstartButton = new Button(head, SWT.CHECK);
        this.quickstartButton.setText("Enable Quickstart page");
        this.quickstartButton.setSelection(AppProperties.getInstance().isWelcomePageEnabled());
        this.quickstartButton.addSelectionListener(new QuickstartSelectionListener(this));
        this.quickstartButton.setLayoutData(LayoutDataBuilder.defaults().build());

        this.quickstartOnStartupButton = new Button(head, SWT.CHECK);
        this.quickstartOnStartupButton.setText("Always show Quickstart page on startup");
        this.quickstartOnStartupButton.setSelection(AppProperties.getInstance().isQuickstartOnStartupEnabled());
        // The starting enabled state mirrors the Quickstart checkbox; after that
        // QuickstartSelectionListener keeps the two in step.
        this.quickstartOnStartupButton.setEnabled(this.quickstartButton.getSelection());
        this.quickstartOnStartupButton.setLayoutData(LayoutDataBuilder.defaults().indent(SwtHelper.scaleX(20), 0).build());

        this.whatsNewButton = new Button(head, SWT.CHECK);
        this.whatsNewButton.setText("Show What's New page after updating " + AppLicense.getName() + ".");
        this.whatsNewButton.setSelection(AppProperties.getInstance().isShowWhatsNewPageOnUpdate());
        this.whatsNewButton.setLayoutData(LayoutDataBuilder.defaults().build());

        // telemetryButton exists only in this commercial branch; performOk reads it only in its
        // matching commercial case.
        if (LicenseType.CommercialLicenseUser.equals(licenseType)) {
            this.telemetryButton = new Button(head, SWT.CHECK);
            this.telemetryButton.setText("Help improve " + AppLicense.getName() + " by contributing anonymous telemetry data");
            this.telemetryButton.setToolTipText("When checked, we'll send completely anonymous telemetry data periodically to help improve " + AppLicense.getName() + ".");
            this.telemetryButton.setSelection(AppProperties.getInstance().isSendAnonymousTelemetryData());
            this.telemetryButton.setLayoutData(LayoutDataBuilder.defaults().align(SWT.LEFT, SWT.TOP).span(1, 1).grab(false, false).build());
            // Under a telemetry policy the box shows the policy's outcome, checked unless
            // telemetry is disabled, and performOk leaves the stored opt-in alone because the box
            // is disabled.
            if (AppFeatures.isTelemetryManaged()) {
                this.telemetryButton.setEnabled(false);
                this.telemetryButton.setSelection(!AppFeatures.isTelemetryDisabled());
                this.telemetryButton.setText(this.telemetryButton.getText() + " (Managed by Administrator)");
            }

            Label infoLabel = new Label(head, SWT.WRAP);
            // The 300-pixel width hint gives the wrapping label a width to wrap at, instead of
            // sizing it to one long line.
            infoLabel.setLayoutData(LayoutDataBuilder.filled().grab(true, false).hint(300, SWT.DEFAULT).build());
            infoLabel.setText("If you agree to contribute, " + AppLicense.getName() + " will securely send completely anonymous telemetry data about the high-level features that are used within the application back to Orbitwell. The telemetry data is invaluable in helping us more deeply understand user needs and to prioritize new features and improvements in subsequent releases.\n\n" + AppLicense.getName() + " is committed to protecting your privacy. We will never collect your name, address, or any other personal information. It\'s safe, secure and completely anonymous.\n\nWe welcome and greatly appreciate your contribution in helping make " + AppLicense.getName() + " even better.");

            Link learnMoreLink = new Link(head, SWT.NONE);
            learnMoreLink.setText("<a>Learn more</a>");
            learnMoreLink.addSelectionListener(new OpenLearnMoreListener(this));
        }

        return head;
    }

    /**
     * Saves the Quickstart settings first, then What's New, then the license-specific settings,
     * and auto-download last. It always returns null because nothing here can fail validation.
     */
    @Override
    public ApplyResult performOk() {
        applyQuickstartSettings();
        AppProperties.getInstance().setShowWhatsNewPageOnUpdate(this.whatsNewButton.getSelection());
        switch(this.licenseType) {
        case NonCommercialLicenseUser:
            AppProperties.getInstance().setCheckForUpdates(this.notifyUpdatesButton.getSelection());
            // Non-commercial users have one checkbox, so both update properties get its value.
            // Telemetry is stored as on because no checkbox is offered to them.
            AppProperties.getInstance().setCheckForUpdatesCommercial(this.notifyUpdatesButton.getSelection());
            AppProperties.getInstance().setSendAnonymousTelemetryData(true);
            break;
        case CommercialLicenseUser:
            // A disabled box shows an edition or policy value, not the user's choice, so the
            // stored preferences are left as they were.
            if (this.checkForUpdatesButton.getEnabled()) {
                AppProperties.getInstance().setCheckForUpdatesCommercial(this.checkForUpdatesButton.getSelection());
                AppProperties.getInstance().setCheckForUpdates(this.checkForUpdatesButton.getSelection());
            }

            // The old value must be read before it is overwritten below, so that an event is sent
            // only on a change: false to true sends "enabled", true to false sends "disabled", and
            // no change sends nothing.
            if (this.telemetryButton.getEnabled()) {
                boolean optOutBefore = AppProperties.getInstance().isSendAnonymousTelemetryData();
                boolean optOutAfter = this.telemetryButton.getSelection();
                if (!optOutBefore && optOutAfter) {
                    ConnectionLogger.INSTANCE.sendTelemetryEnabled();
                } else if (optOutBefore && !optOutAfter) {
                    ConnectionLogger.INSTANCE.sendTelemetryDisabled();
                }

                AppProperties.getInstance().setSendAnonymousTelemetryData(optOutAfter);
            }
        }

        // Saved whether or not the box is enabled; a restricted edition forces it unchecked, so
        // false is stored.
        AppProperties.getInstance().setBackgroundUpdaterEnabled(this.autoDownloadButton.getSelection());
        // null means the settings were applied without errors
        return null;
    }

    /**
     * Saves both Quickstart flags and reads the welcome flag before and after the write to detect
     * a change. If there is no current window it stops there, with the settings already saved.
     * Otherwise a change (for example true to false) closes the open Quickstart page. The window
     * manager is then refreshed, along with the Preferences menu item when the shell and its menu
     * exist.
     */
    private void applyQuickstartSettings() {
        boolean beforeSetting = AppProperties.getInstance().isWelcomePageEnabled();
        AppProperties.getInstance().setWelcomePageEnabled(this.quickstartButton.getSelection());
        AppProperties.getInstance().setQuickstartOnStartupEnabled(this.quickstartOnStartupButton.getSelection());
        boolean afterSetting = AppProperties.getInstance().isWelcomePageEnabled();

        AppWindow currentWindow = AppWindow.current();
        if (currentWindow == null) {
            return;
        }

        if (beforeSetting != afterSetting) {
            currentWindow.getWindowManager().closeQuickstart();
        }

        currentWindow.getWindowManager().refresh();
        // getMenuFor is called again here, after the null check on the same shell, so the refresh
        // uses a non-null menu.
        if (currentWindow.getShell() != null && currentWindow.getMenuFor(currentWindow.getShell()) != null) {
            currentWindow.getMenuFor(currentWindow.getShell()).refreshPreferencesItem();
        }

    }
}
