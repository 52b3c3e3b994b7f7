/*
 * Builds the wizard page shown when a non-commercial license reaches its last supported version.
 * It holds a message chosen by license group, three upgrade buttons each paired with a
 * description, a renewal link for GROUP_B only, and an acknowledgement checkbox. Each button
 * launches a purchase URL chosen by group: GROUP_A gets the legacy0 entries and every other group
 * the legacy1 entries. Toggling the checkbox notifies the wizard host through FinishListener, and
 * its value moves in and out of WizardFormData.accepted through saveForm and loadForm.
 */
package t3.common.lic.noncommercial;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import t3.common.lic.tracking.LicenseGroup;
import t3.eldanex.actions.wizard.PageHost;
import t3.eldanex.actions.wizard.WizardPage2;
import t3.utils.Feature2;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;

class UpgradePage implements WizardPage2 {

    private final LicenseState state;

    /**
     * Package-visible so FinishListener can call pageChanged on it.
     */
    final PageHost wizard;

    /**
     * Created in createControl. The null-or-disposed guards let loadForm and saveForm run before
     * creation or after disposal without touching the widget or the form data.
     */
    private Button acceptBox;

    public UpgradePage(LicenseState state, Composite parent, PageHost wizard) {
        this.state = state;
        this.wizard = wizard;
        
        createControl(parent);
    }

    @Override
    public String getTitle() {
        return "Thank you for being a long-time DataDesk user";
    }

    public void loadForm(WizardFormData formData) {
        if (!SwtHelper.isWidgetNullOrDisposed(acceptBox)) {
            acceptBox.setSelection(formData.accepted);
        }
    }

    public void saveForm(WizardFormData formData) {
        if (!SwtHelper.isWidgetNullOrDisposed(acceptBox)) {
            // Only the checkbox is saved here; the identity details in the form data are left as
            // they are.
            formData.accepted = acceptBox.getSelection();
        }
    }

    private void createControl(final Composite parent) {

        final Composite container = new Composite(parent, SWT.NONE);
        // A single column stacks the message, the spacer, the option grid, the optional renewal
        // link and the checkbox from top to bottom.
        container.setLayout(LayoutBuilder.swtDefaults().numColumns(1).equalWidth(false).spacing(5, 5).margins(15, 0).create());
        container.setLayoutData(
            LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).hint(650, -1).grab(true, true).create());

        final Label text = new Label(container, SWT.WRAP);
        text.setLayoutData(linkLayoutData().create());
        text.setText(messageText());
        
        // This link has no text and acts only as a gap between the message and the upgrade
        // options.
        new Link(container, SWT.WRAP).setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).span(2, 1).indent(0, 0).grab(true, false).create());
        
        final Composite links = new Composite(container, SWT.NONE);
        // Two columns so each addUpgradeOption call fills one row, with the button on the left and
        // its description on the right.
        links.setLayout(LayoutBuilder.swtDefaults().numColumns(2).spacing(5, 15).create());
        links.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).create());
        // The lambda resolves the group-specific URL only when the button is clicked, reading
        // state.group at that moment.
        addUpgradeOption(links, "Upgrade to Core", "For only $12 per user per month, enjoy unlimited MongoDB connections, Visual Query Builder, IntelliShell, Aggregation Editor, Import/Export, and more.", () -> Program.launch(coreLink().getUrl()));
        // In Link text a doubled ampersand shows as one, because a single ampersand marks a
        // mnemonic.
        addUpgradeOption(links, "Upgrade to Pro", "For only $25 per user per month, enjoy all Core features, plus SQL Query, Query Code, SQL Import/Export, Schema Explorer, Data Compare && Sync, and more.", () -> Program.launch(proLink().getUrl()));
        addUpgradeOption(links, "Upgrade to Enterprise", "For only $50 per user per month, enjoy all Pro features, plus Import from Oracle, LDAP and Kerberos Authentication, Enterprise Installer and License Management, Priority Support, and more.", () -> Program.launch(enterpriseLink().getUrl()));
        
        // Only GROUP_B users see the renewal offer; its URL is taken from Feature2 and the anchor
        // is handled by the shared link helper.
        if (state.group == LicenseGroup.GROUP_B) {
            final Link faq = new Link(container, SWT.WRAP);
            faq.setLayoutData(linkLayoutData().indent(0, 20).create());
            faq.setText("If your project is still genuinely non-commercial, then please re-apply for the new DataDesk non-commercial license <a href=\"" + Feature2.nonCommercialRenew.getUrl() + "\">here</a>, which is renewable for six months.");
            SwtHelper.addLinkListener(faq);
        }
        
        acceptBox = new Button(container, SWT.CHECK | SWT.WRAP);
        // The version string comes from the same snapshot used in the message, so the checkbox and
        // the message name the same version.
        acceptBox.setText("I have read and understood that my non-commercial license is only valid for 30 days with DataDesk " + state.versionInfo.toFullString() + " and will no longer be compatible with subsequent releases.");

        // The bold font copies the name and height of the container's first font data entry; if
        // the container has no font data, the checkbox keeps its default font.
        final FontData[] fontData = container.getFont().getFontData();
        if (fontData.length > 0) {
            // A font created with new is a native resource that SWT does not free by itself, so a
            // dispose listener on the parent releases it, and the isDisposed check prevents a
            // second dispose.
            final Font boldFont = new Font(Display.getDefault(), fontData[0].getName(), fontData[0].getHeight(), SWT.BOLD);
            acceptBox.setFont(boldFont);
            parent.addDisposeListener(e -> {
                if (!boldFont.isDisposed()) {
                    boldFont.dispose();
                }
            });
        }

        acceptBox.setLayoutData(linkLayoutData().indent(0, 20).create());
        // Every toggle calls pageChanged on the host, so the host can re-check the page whenever
        // the acknowledgement changes.
        acceptBox.addSelectionListener(new FinishListener(this));
    }

    /**
     * Static and unfinished so callers can add an indent before create(). The 400-pixel width hint
     * makes wrapped text break at that width instead of widening the page; -1 leaves the height at
     * its default.
     */
    private static LayoutDataBuilder.Factory linkLayoutData() {
        return LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).hint(400, -1).grab(true, false);
    }

    /**
     * Adds exactly two widgets to parentColumns, which needs two columns for the button and its
     * description to share a row.
     */
    private void addUpgradeOption(Composite parentColumns, String text, String description, Runnable onClick) {
        final Button action = new Button(parentColumns, SWT.NONE);
        action.setLayoutData(
            LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.TOP).grab(false, false).create());
        action.setText(text);
        action.addSelectionListener(new RunListener(this, onClick));

        final Link descr = new Link(parentColumns, SWT.WRAP);
        // The 20-pixel left indent separates the description from its button.
        descr.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).hint(400, -1).indent(20, 0).grab(true, false).create());
        descr.setText(description);
        SwtHelper.addLinkListener(descr);
    }

    /**
     * GROUP_A gets two paragraphs; any other group gets four. The blank lines between paragraphs
     * come from the embedded line breaks, which the wrapping label renders.
     */
    private String messageText() {
        String version = state.versionInfo.toFullString();
        if (state.group == LicenseGroup.GROUP_A) {
            return "Your non-commercial license has now reached its last supported update, DataDesk " + version + ", which you can only use for the next 30 days.\n\n" +
                   "To get access to all the new features, performance improvements, and bug fixes in any future DataDesk version, upgrade to a commercial license today:";
        }
        return "Your non-commercial license has reached its last supported update, DataDesk " + version + ", which you can only use for the next 30 days.\n\n" +
               "Since you've received your non-commercial license, we've rolled out multiple new features and improved our core functionalities on a fortnightly basis: we\u2019ve released 24 updates over the last 12 months alone.\n\n" +
               "Now it\u2019s time for us to ask how your non-commercial project is going.\n\n" +
               "If your project has taken off and you'd like to access future DataDesk versions, then we ask you to help us develop DataDesk by upgrading to a commercial license:";
    }
    
    private Feature2 coreLink() {
        // Only GROUP_A maps to the legacy0 entry; every other group falls to default and gets
        // legacy1. A null group would make the switch throw NullPointerException.
        switch (state.group) {
        case GROUP_A: return Feature2.coreLegacy0Buy;
        default: return Feature2.coreLegacy1Buy;
        }
    }

    /**
     * Same group rule as coreLink, applied to the Pro purchase entries.
     */
    private Feature2 proLink() {
        switch (state.group) {
        case GROUP_A: return Feature2.proLegacy0Buy;
        default: return Feature2.proLegacy1Buy;
        }
    }

    /**
     * Same group rule as coreLink, applied to the Enterprise purchase entries.
     */
    private Feature2 enterpriseLink() {
        switch (state.group) {
        case GROUP_A: return Feature2.enterpriseLegacy0Buy;
        default: return Feature2.enterpriseLegacy1Buy;
        }
    }

    @Override
    public void storeSettings(Serializable serializable) {
        // The cast requires the host to pass WizardFormData; any other type throws
        // ClassCastException.
        saveForm((WizardFormData) serializable);
    }

    @Override
    public void loadSettings(Serializable serializable) {
        loadForm((WizardFormData) serializable);
    }
}
