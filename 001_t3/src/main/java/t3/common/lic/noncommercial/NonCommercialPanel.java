/*
 * Presents the licensing choice as two wrapping links stacked in one grid column. The first starts
 * the non-commercial flow through LinkListener; the second points to buying a commercial license.
 * Embedding code sets the onContinue callback with setOnContinue, and LinkListener reads it after
 * a successful wizard run; if it was never set, nothing further runs. Which purchase link appears
 * depends on whether the current default license is an account license.
 */
package t3.common.lic.noncommercial;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

import t3.common.lic.account.AccountLicense;
import t3.utils.AppLicense;
import t3.utils.Feature2;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;

public class NonCommercialPanel extends Composite {

    /**
     * Package-visible so LinkListener can read it; null until setOnContinue is called.
     */
    Runnable onContinue;

    public NonCommercialPanel(Composite parent) {
        super(parent, SWT.NONE);

        setLayout(LayoutBuilder.swtDefaults().equalWidth(false).create());
        setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
        
        createLinks(this);
    }

    /**
     * Returns an unfinished factory so callers can add settings such as an indent before calling
     * create().
     */
    private LayoutDataBuilder.Factory labelLayoutData() {
        return LayoutDataBuilder.swtDefaults().align(SWT.LEFT, SWT.CENTER).grab(true, false);
    }

    public void setOnContinue(Runnable onContinue) {
        this.onContinue = onContinue;
    }
    
    private void createLinks(final Composite parent) {
        final Link nonCommercial = new Link(parent, SWT.WRAP);
        nonCommercial.setLayoutData(labelLayoutData().create());
        nonCommercial.setText("If you\u2019re working on a non-commercial project and would like to use DataDesk for the project\u2019s duration, our free, <a href=\"non-commercial\">non-commercial edition</a> gives you access to all Core features and lets you keep three connections active in the Connection Manager.");
        // LinkListener reacts to any click on this link without reading which anchor was hit, so
        // the href value is never opened as a URL.
        nonCommercial.addSelectionListener(new LinkListener(this, parent));
        
        final Link commercial = new Link(parent, SWT.WRAP);
        commercial.setLayoutData(labelLayoutData().indent(0, 20).create());
        commercial.setText("If you're getting paid for the work DataDesk's helping you accomplish, we kindly ask that you consider our engineers - who also work very hard to build DataDesk - and upgrade to a commercial license, which can be had for less than the cost of a cup of good coffee per week: " + commercialPriceText());
        SwtHelper.addLinkListener(commercial);
    }

    private String commercialPriceText() {
        // Account licenses get the PurchaseUrl link; any other license type, and a null default
        // license since instanceof is then false, falls through to the buy page.
        if (AppLicense.getDefaultLicense() instanceof AccountLicense) {
            return Feature2.PurchaseUrl.toHtmlLink();
        }
        return Feature2.buyPage.toHtmlLink();
    }
}
