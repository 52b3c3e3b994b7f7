/*
 * Builds the body of a license dialog that tells a listed license user they have no seat assigned.
 * createControl stacks three messages in a single-column panel, separates them with spacers of 10
 * and ends with a formatted link to the license manager. setUser stores the user string in a
 * field.
 */
package t3.common.lic.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.utils.Feature2;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public class NoSeatDialog extends BaseLicenseDialog {
    private String user;


    public NoSeatDialog(Shell parentShell, String title) {
        super(parentShell, title);
    }

    public void setUser(String user) {
        this.user = user;
    }

    @Override
    protected Control createControl(Composite owner) {
        Composite panel = new Composite(owner,SWT.NONE);
        panel.setLayout(LayoutBuilder.builder().build());
        // A width hint of 500 with a computed height (-1) fixes the panel's preferred width for
        // the long messages.
        panel.setLayoutData(LayoutDataBuilder.defaultBuilder().hint(500, -1).build());
        addLink(panel, "You are listed as a user of this license, but have no seat assigned.");
        addSpacer(panel, 10);
        addLink(panel, "This is probably because you're the owner of this license and are not assigned to the 'User' role. You need the 'User' role in order to use Studio 3T with this license.");
        addSpacer(panel, 10);
        // The link text is built by Feature2.PurchaseUrl. It renders as a link through
        // addLink.
        addLink(panel, "You can manage your license through our " + Feature2.PurchaseUrl.formatHtmlLink("License Manager") + ".");
        return panel;
    }
}
