/*
 * Builds the wizard page shown when a non-commercial license has reached its last supported
 * update. It contains an explanatory message, three upgrade rows that open purchase pages, a
 * re-apply link for one license group, and a terms checkbox. The texts and purchase targets depend
 * on the LicenseGroup in the shared LicenseState. The checkbox value moves to and from
 * NonCommercialLicenseModel.termsAccepted through populate and collect. Each toggle of the
 * checkbox notifies the PageHost through ProceedListener. All widgets are built in the
 * constructor, before the host can call loadSettings or storeSettings.
 */
package t3.eldanex.license.noncommercial;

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

public class NonCommercialLicensePage implements WizardPage2 {
    private final LicenseState licenseState;
    /**
     * Package-private so that ProceedListener can call pageChanged on the host.
     */
    final PageHost wizard;
    /**
     * Assigned in createControl; populate and collect check it for null or disposal before
     * touching it.
     */
    private Button acceptCheckbox;

    public NonCommercialLicensePage( LicenseState licenseState, Composite parent, PageHost wizard ) {
        this.licenseState = licenseState;
        this.wizard = wizard;
        createControl( parent );
    }

    @Override
    public String getTitle() {
        return "Thank you for being a long-time ExampleApp user";
    }

    @Override
    public void loadSettings( Serializable pageData ) {
        populate( ( NonCommercialLicenseModel ) pageData );
    }

    public void populate( NonCommercialLicenseModel pageData ) {
        // When the checkbox is null or disposed, the model value is not shown and the call does
        // nothing.
        if ( !SwtHelper.isWidgetNullOrDisposed( acceptCheckbox ) ) {
            acceptCheckbox.setSelection( pageData.termsAccepted );
        }
    }

    @Override
    public void storeSettings( Serializable pageData ) {
        collect( ( NonCommercialLicenseModel ) pageData );
    }

    public void collect( NonCommercialLicenseModel pageData ) {
        // termsAccepted is only overwritten while the checkbox is alive; otherwise the model keeps
        // its previous value.
        if ( !SwtHelper.isWidgetNullOrDisposed( acceptCheckbox ) ) {
            pageData.termsAccepted = acceptCheckbox.getSelection();
        }
    }

    private void createControl( Composite parent ) {
        Composite panel = new Composite( parent, SWT.NONE );
        // A single column stacks every child vertically, with a 15-pixel horizontal margin.
        panel.setLayout( LayoutBuilder.create().numColumns( 1 ).equalWidth( false ).spacing( 5, 5 ).margins( 15, 0 ).build() );
        // A width hint of 650 with height -1 fixes the width that wrapped text is measured against
        // and lets the height be computed from it.
        panel.setLayoutData( LayoutDataBuilder.create().align( SWT.FILL, SWT.FILL ).hint( 650, -1 ).grab( true, true ).build() );

        Label blaBla = new Label( panel, SWT.WRAP );
        blaBla.setLayoutData( labelLayoutData().build() );
        // The message text differs between GROUP_A and all other groups; see licenseMessage.
        blaBla.setText( licenseMessage() );

        new Link( panel, SWT.WRAP )
                .setLayoutData( LayoutDataBuilder.create().align( SWT.FILL, SWT.CENTER ).span( 2, 1 ).indent( 0, 0 ).grab( true, false ).build() );

        // A nested two-column grid pairs each upgrade button with its description, and the
        // vertical spacing of 15 separates the rows.
        Composite pricePanel = new Composite( panel, SWT.NONE );
        pricePanel.setLayout( LayoutBuilder.create().numColumns( 2 ).spacing( 5, 15 ).build() );
        pricePanel.setLayoutData( LayoutDataBuilder.createDefault().align( SWT.FILL, SWT.FILL ).build() );

        // The lambda looks up the purchase target only when the button is pressed, and
        // Program.launch hands the URL to the operating system's default handler.
        addUpgradeRow( pricePanel, "Upgrade to Core",
                "For only $12 per user per month, enjoy unlimited MongoDB connections, Visual Query Builder, IntelliShell, Aggregation Editor, Import/Export, and more.",
                () -> Program.launch( coreUpgradeUrl().getUrl() ) );

        addUpgradeRow( pricePanel, "Upgrade to Pro",
                "For only $25 per user per month, enjoy all Core features, plus SQL Query, Query Code, SQL Import/Export, Schema Explorer, Data Compare && Sync, and more.",
                () -> Program.launch( proUpgradeUrl().getUrl() ) );

        addUpgradeRow( pricePanel, "Upgrade to Enterprise",
                "For only $50 per user per month, enjoy all Pro features, plus Import from Oracle, LDAP and Kerberos Authentication, Enterprise Installer and License Management, Priority Support, and more.",
                () -> Program.launch( enterpriseUpgradeUrl().getUrl() ) );

        // Only GROUP_B shows the re-apply link; for every other group no extra row is added.
        if ( licenseState.licenseGroup == LicenseGroup.GROUP_B ) {
            Link reappyText = new Link( panel, SWT.WRAP );
            reappyText.setLayoutData( labelLayoutData().indent( 0, 20 ).build() );
            reappyText.setText( "If your project is still genuinely non-commercial, then please re-apply for the new " +
                    "ExampleApp non-commercial license <a href=\"" + Feature2.nonCommercialRenew.getUrl() + "\">here</a>, which is renewable for six months." );
            SwtHelper.addLinkListener( reappyText );
        }

        // SWT.WRAP lets the long checkbox sentence wrap within the 400-pixel width hint instead of
        // widening the dialog.
        acceptCheckbox = new Button( panel, SWT.CHECK | SWT.WRAP );
        // The version shown in the sentence comes from productVersion.toFullString(), the same
        // text used in licenseMessage.
        acceptCheckbox.setText( "I have read and understood that my non-commercial license is only valid for 30 days with ExampleApp "
                + licenseState.productVersion.toFullString() + " and " +
                "will no longer be compatible with subsequent releases." );
        // Only the first FontData entry is used; if the array is empty, the checkbox keeps its
        // default font.
        FontData[] fontData = panel.getFont().getFontData();
        if ( fontData.length > 0 ) {
            // bold variant of the panel font, released together with the parent
            final Font temp = new Font( Display.getDefault(), fontData[0].getName(), fontData[0].getHeight(), SWT.BOLD );
            acceptCheckbox.setFont( temp );
            // A Font created with new holds an operating-system resource that widget disposal does
            // not free; the isDisposed check prevents a second dispose.
            parent.addDisposeListener( e -> {
                if ( !temp.isDisposed() ) {
                    temp.dispose();
                }
            } );
        }
        acceptCheckbox.setLayoutData( labelLayoutData().indent( 0, 20 ).build() );
        // Every check or uncheck calls pageChanged on the host, so the host hears about each
        // change of the checkbox.
        acceptCheckbox.addSelectionListener( new ProceedListener( this ) );
    }

    /**
     * Shared base layout for wrapped text: fill horizontally, width hint 400 so wrapped text gets
     * a height, and grab extra width. It is returned unbuilt so callers can add an indent before
     * build.
     */
    private static LayoutDataBuilder labelLayoutData() {
        return LayoutDataBuilder.create().align( SWT.FILL, SWT.CENTER ).hint( 400, -1 ).grab( true, false );
    }

    /**
     * Adds one row to the two-column pricePanel: a button on the left that runs the given action
     * when selected, and its description link on the right.
     */
    private void addUpgradeRow( Composite parent, String buttonText, String longText, Runnable run ) {
        Button button = new Button( parent, SWT.NONE );
        button.setLayoutData( LayoutDataBuilder.create().align( SWT.FILL, SWT.TOP ).grab( false, false ).build() );
        button.setText( buttonText );
        button.addSelectionListener( new RunnableSelectionListener( this, run ) );

        Link link = new Link( parent, SWT.WRAP );
        link.setLayoutData( LayoutDataBuilder.create().align( SWT.FILL, SWT.CENTER ).hint( 400, -1 ).indent( 20, 0 ).grab( true, false ).build() );
        link.setText( longText );
        SwtHelper.addLinkListener( link );
    }

    /**
     * GROUP_A gets a short two-paragraph text, and every other group, including GROUP_B, gets the
     * longer text. Both insert the full version string after the product name.
     */
    private String licenseMessage() {
        String version = licenseState.productVersion.toFullString();
        if ( licenseState.licenseGroup == LicenseGroup.GROUP_A ) {
            return "Your non-commercial license has now reached its last supported update, ExampleApp " + version + ", which you can only use for the next 30 days.\n\n" +
                    "To get access to all the new features, performance improvements, and bug fixes in any future ExampleApp version, upgrade to a commercial license today:";
        } else {
            return "Your non-commercial license has reached its last supported update, ExampleApp " + version + ", which you can only use for the next 30 days.\n\n" +
                    "Since you've received your non-commercial license, we've rolled out multiple new features and improved our core functionalities on a fortnightly basis: " +
                    "we’ve released 24 updates over the last 12 months alone.\n\n" +
                    "Now it’s time for us to ask how your non-commercial project is going.\n\n" +
                    "If your project has taken off and you'd like to access future ExampleApp versions, then we ask you to help us develop ExampleApp by upgrading to a commercial license:";
        }
    }

    /**
     * GROUP_A maps to the Legacy0 purchase target and any other group to Legacy1; proUpgradeUrl
     * and enterpriseUpgradeUrl follow the same pattern.
     */
    private Feature2 coreUpgradeUrl() {
        switch ( licenseState.licenseGroup ) {
            case GROUP_A:
                return Feature2.coreLegacy0Buy;
            default:
                return Feature2.coreLegacy1Buy;
        }
    }

    private Feature2 proUpgradeUrl() {
        switch ( licenseState.licenseGroup ) {
            case GROUP_A:
                return Feature2.proLegacy0Buy;
            default:
                return Feature2.proLegacy1Buy;
        }
    }

    private Feature2 enterpriseUpgradeUrl() {
        switch ( licenseState.licenseGroup ) {
            case GROUP_A:
                return Feature2.enterpriseLegacy0Buy;
            default:
                return Feature2.enterpriseLegacy1Buy;
        }
    }
}
