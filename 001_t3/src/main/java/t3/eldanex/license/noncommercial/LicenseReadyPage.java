/*
 * Builds a confirmation wizard page that shows a large green tick beside a wrapped message with
 * links to help material and a support contact. The constructor creates all widgets under the
 * given parent right away, so the page is fully built once it exists. loadSettings and
 * storeSettings cast the wizard's shared data to NonCommercialLicenseModel and pass it to populate
 * and collect, which have no input widgets to sync.
 */
package t3.eldanex.license.noncommercial;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import t3.eldanex.actions.wizard.PageHost;
import t3.eldanex.actions.wizard.WizardPage2;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;

public class LicenseReadyPage implements WizardPage2 {
    private final LicenseState licenseState;
    private final PageHost wizard;

    LicenseReadyPage( LicenseState licenseState, Composite parent, PageHost wizard ) {
        this.licenseState = licenseState;
        this.wizard = wizard;
        createControl( parent );
    }

    @Override
    public String getTitle() {
        return "Your ExampleApp non-commercial license is ready for use.";
    }

    @Override
    public void loadSettings( Serializable pageData ) {
        // The cast throws ClassCastException if the host passes any data object other than a
        // NonCommercialLicenseModel.
        populate( ( NonCommercialLicenseModel ) pageData );
    }

    public void populate( NonCommercialLicenseModel pageData ) {
    }

    @Override
    public void storeSettings( Serializable pageData ) {
        collect( ( NonCommercialLicenseModel ) pageData );
    }

    public void collect( NonCommercialLicenseModel pageData ) {
    }

    private void createControl( Composite parent ) {
        Composite panel = new Composite( parent, SWT.NONE );
        // Three columns of unequal width: the icon takes one and the message spans the other two,
        // so the text gets the remaining width.
        panel.setLayout( LayoutBuilder.create().numColumns( 3 ).equalWidth( false ).margins( 10, 10 ).build() );
        // The 450 by 250 minimum size stops the page from shrinking below a readable size when the
        // dialog packs its contents.
        panel.setLayoutData( LayoutDataBuilder.create().align( SWT.FILL, SWT.FILL ).grab( true, true ).minSize( 450, 250 ).build() );

        Label logo = new Label( panel, SWT.NONE );
        logo.setImage( IconRegistry.getIcon( IconKey.LargeTickGreen ) );
        logo.setLayoutData( LayoutDataBuilder.create().align( SWT.LEFT, SWT.CENTER ).span( 1, 1 ).grab( false, false ).build() );

        Link link = new Link( panel, SWT.WRAP );
        // The 30-pixel indent separates the text from the icon, and grabbing horizontal space lets
        // the wrapped text use the full width.
        link.setLayoutData( LayoutDataBuilder.create().align( SWT.FILL, SWT.CENTER ).span( 2, 1 ).indent( 30, 0 ).grab( true, false ).build() );
        link.setText( "We hope you enjoy using ExampleApp for your non-commercial project. " +
                "Get started by visiting our <a href=\"https://exampleapp.example/knowledge-base/\">Knowledge Base</a>, and when your project status " +
                "changes, let us know at <a href=\"mailto:support@exampleapp.example\">support@exampleapp.example</a>." );
        // An SWT Link does nothing when an anchor is clicked until a selection listener is
        // attached, which this call provides.
        SwtHelper.addLinkListener( link );
    }
}
