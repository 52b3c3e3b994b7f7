/*
 * Builds the confirmation page shown after a trial renewal: a green tick icon beside a wrapped
 * message with a support contact link. It keeps no fields. loadSettings and storeSettings only
 * cast the shared data to TrialRenewalModel and pass it to populate and collect, since the page
 * has no input widgets to sync.
 */
package t3.eldanex.license.trial;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import t3.eldanex.actions.wizard.WizardPage2;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;

class TrialRenewedPage implements WizardPage2 {

    TrialRenewedPage( Composite parent ) {
        createControl( parent );
    }

    @Override
    public String getTitle() {
        return "Your trial license has been renewed.";
    }

    @Override
    public void loadSettings( Serializable pageData ) {
        // The cast throws ClassCastException if the wizard's data object is not a
        // TrialRenewalModel.
        populate( ( TrialRenewalModel ) pageData );
    }

    public void populate( TrialRenewalModel pageData ) {
    }

    @Override
    public void storeSettings( Serializable pageData ) {
        collect( ( TrialRenewalModel ) pageData );
    }

    public void collect( TrialRenewalModel pageData ) {
    }

    private void createControl( Composite parent ) {
        Composite panel = new Composite( parent, SWT.NONE );
        // Three columns of unequal width: the icon takes one and the message spans the other two.
        panel.setLayout( LayoutBuilder.create().numColumns( 3 ).equalWidth( false ).margins( 10, 10 ).build() );
        // The 450 by 250 minimum size keeps the confirmation readable when the dialog packs its
        // contents.
        panel.setLayoutData( LayoutDataBuilder.create().align( SWT.FILL, SWT.FILL ).grab( true, true ).minSize( 450, 250 ).build() );

        Label logo = new Label( panel, SWT.NONE );
        logo.setImage( IconRegistry.getIcon( IconKey.LargeTickGreen ) );
        logo.setLayoutData( LayoutDataBuilder.create().align( SWT.LEFT, SWT.CENTER ).span( 1, 1 ).grab( false, false ).build() );

        Link link = new Link( panel, SWT.WRAP );
        // The 30-pixel indent separates the text from the icon, and horizontal grab lets the text
        // wrap across the available width.
        link.setLayoutData( LayoutDataBuilder.create().align( SWT.FILL, SWT.CENTER ).span( 2, 1 ).indent( 30, 0 ).grab( true, false ).build() );
        link.setText( "Your trial license has been renewed.\n\n" +
                "Don’t forget we’re here to help during your evaluation.\n" +
                "Just get in touch via <a href=\"mailto:support@exampleapp.example\">support@exampleapp.example</a>." );
        // Without an attached selection listener, clicking the mailto anchor in the Link would do
        // nothing.
        SwtHelper.addLinkListener( link );
    }
}
