/*
 * Explains why the locally stored license information needs regular updates and that it has not
 * been refreshed for some time, lists likely causes, and points to the refresh button and a
 * support link. The title comes from the caller and is passed to BaseLicenseDialog; the body is
 * built in createControl from addLink paragraphs, addSpacer gaps and a bullet list.
 */
package t3.common.lic.ui;

import com.google.common.collect.Lists;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import app.utils.gui.BulletList;
import app.utils.gui.TextListItem;
import app.utils.gui.ListItem;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.Feature2;

public class UsageTokenDialog extends BaseLicenseDialog {

    public UsageTokenDialog(Shell parentShell, String title) {
        super(parentShell, title);
    }

    protected Control createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(LayoutBuilder.fillDefaults().create());
        // The 500-pixel width hint gives the wrapped paragraphs a fixed width, and -1 leaves the
        // height to the computed size.
        composite.setLayoutData(LayoutDataBuilder.swtDefaults().hint(500, -1).create());
        addLink(composite, "Orbitdesk needs to keep your local license key up to date by periodically contacting the license portal where your license information is centrally stored. In this way Orbitdesk can seamlessly pick up changes such as upgrades or extensions to your license, but also ensure that your license hasn't been revoked or your seat assigned to someone else.");
        // Spacers of 10 separate paragraphs; the smaller gap of 5 keeps the bullet list close to
        // its lead-in line.
        addSpacer(composite, 10);
        // addLink returns the created control, which lets only this paragraph be set in bold.
        addLink(composite, "You're seeing this message because it hasn't been possible to update the local license information for some time now.").setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        addSpacer(composite, 10);
        addLink(composite, "The most likely causes of this issue are:");
        addSpacer(composite, 5);
        // The two causes are rendered as a bullet list by BulletList rather than as link text.
        BulletList.create(composite, Lists.newArrayList(new ListItem[] {new TextListItem("This machine cannot reach the Internet."), new TextListItem("A firewall, proxy or other entity is blocking communication with the license manager.")}));
        addSpacer(composite, 10);
        // The UTM content value marks this support link as coming from the usage-token dialog, and
        // the HTML from formatHtmlLink is placed inside the paragraph text.
        addLink(composite, "Please make sure that you have a working connection to the Internet and then press \"Refresh license info\". If that doesn't solve your issue, you can " + Feature2.salesSupport
                .withUtmSource("license-manager")
                .withUtmMedium("dialog")
                .withUtmContent("expired-usage-token")
                .formatHtmlLink("reach our support team") + ".");
        addSpacer(composite, 10);
        addLink(composite, "Note that an uninterrupted connection is not required for working with Orbitdesk. However, occasional connectivity is necessary so that your license can be kept up to date.");
        return composite;
    }

}
