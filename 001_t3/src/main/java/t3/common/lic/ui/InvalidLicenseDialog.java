/*
 * Explains why no valid license was found for an account: an intro, a bullet checklist, and a
 * support link. One bullet holds a standalone-import link; clicking it closes the dialog and runs
 * retryAction. accountName and retryAction are read while the controls are built or clicked, so
 * they are set before open.
 */
package t3.common.lic.ui;

import com.google.common.collect.Lists;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import app.utils.gui.BulletItemGroup;
import app.utils.gui.BulletLists;
import app.utils.gui.LinkListItem;
import t3.utils.Feature2;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public class InvalidLicenseDialog extends BaseLicenseDialog {
    private String accountName;
    /**
     * Package-private so InvalidLicenseLinkListener can read it; when null, the import link does
     * nothing.
     */
    Runnable retryAction;

    public InvalidLicenseDialog(Shell parentShell) {
        super(parentShell, "Why can't I use my license?");
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setRetryAction(final Runnable retryAction) {
        this.retryAction = retryAction;
    }

    @Override
    protected Control createControl(final Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(LayoutBuilder.newCompactBuilder().build());
        // Fixed width 500 with a default height, so the wrapping links compute their height from
        // that width.
        composite.setLayoutData(LayoutDataBuilder.newBasicBuilder().size(500, SWT.DEFAULT).build());

        // String.format renders an unset account name as "(null)".
        addLink(composite,
            "DataDesk could not find a valid license for the current account " +
            String.format("(%s)", accountName));

        addSpacer(composite, 10);

        addLink(composite,
            "If you already purchased a license, or were given access to one, " +
            "please double-check the following points:");

        addSpacer(composite, 10);

        // The last entry is a lambda that receives the container and the layout data, so it builds
        // its own Link instead of a LinkListItem.
        BulletLists.bulletList(composite, Lists.newArrayList(new BulletItemGroup[]{
            new LinkListItem("Make sure that you received an email on purchase, or when you were invited " +
                "to the license. That email contains a link that must be followed in order to associate " +
                "your account with the license. If you purchased the license and didn't receive an email, " +
                "please " + supportLinkBuilder().formatHtmlLink("let us know") + ". If you were invited " +
                "to a license and didn't receive an email, please ask your administrator to resend the invite."
            ),
            new LinkListItem("If you're sure you claimed ownership of the license or claimed the invite, " +
                "make sure you're using the exact same account."),
            new LinkListItem("If you're the owner of the license, check that you also have the 'User' role, " +
                "as you could have opted out of that role - this option exists in case you just want to " +
                "administer the license but not actually use DataDesk yourself."),
            (c, l) -> {
                Link standaloneLink = new Link(c, SWT.WRAP);
                standaloneLink.setText(
                    "If you have a standalone license key, this is not associated with a Acme Account. " +
                    "Import your license key <a href=\"import-standalone-license\">here</a>.");
                standaloneLink.setLayoutData(l);
                standaloneLink.addSelectionListener(new InvalidLicenseLinkListener(this));
            }
        }));

        addSpacer(composite, 10);

        addLink(composite,
            "If the points above don't solve your case, you can " +
            supportLinkBuilder().formatHtmlLink("reach our support team"));

        return composite;
    }

    /**
     * Support link tagged with source, medium and content only; no campaign is set here.
     */
    private Feature2 supportLinkBuilder() {
        return Feature2.salesSupport.withUtmSource("license-manager").withUtmMedium("dialog")
            .withUtmContent("invalid-license");
    }
}
