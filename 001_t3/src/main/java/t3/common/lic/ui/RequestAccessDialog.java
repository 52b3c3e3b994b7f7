package t3.common.lic.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * Shown when the signed-in account has no license although the user says they have one. It
 * explains how to get access, and offers to import a license key instead.
 */
public class RequestAccessDialog extends BaseLicenseDialog {

    private String user;
    private Runnable requestCallback;

    public RequestAccessDialog(Shell parentShell) {
        super(parentShell, "But I do have a license");
    }

    public void setUser(String user) {
        this.user = user;
    }

    /**
     * Runs after the dialog closed when the user chooses to import a license key.
     */
    public void setRequestCallback(Runnable requestCallback) {
        this.requestCallback = requestCallback;
    }

    @Override
    protected Control createControl(Composite owner) {
        Composite panel = new Composite(owner, SWT.NONE);
        panel.setLayout(LayoutBuilder.builder().build());
        // A width hint of 500 makes the wrapping links wrap at that width; -1 leaves the height
        // free.
        panel.setLayoutData(LayoutDataBuilder.defaultBuilder().hint(500, -1).build());
        // setUser should be called before the dialog opens; a null user appears as "null" in this
        // text.
        addLink(panel, "No license is assigned to your account (" + user + ").");
        addSpacer(panel, 10);
        addLink(panel, "If your license is managed by someone else in your organization, please ask them to assign you a seat in the license, using this e-mail address.");
        addSpacer(panel, 10);
        Link importLink = new Link(panel, SWT.WRAP);
        importLink.setLayoutData(LayoutDataBuilder.newBasicBuilder().grab(true, false).build());
        importLink.setText("If you have a license key, <a href=\"import-license-key\">import it here</a>.");
        // The listener fires for any link in the text; this text holds a single href.
        importLink.addListener(SWT.Selection, e -> {
            // The dialog closes before the callback runs, and the callback runs only from this
            // link.
            close();
            if (requestCallback != null) {
                requestCallback.run();
            }
        });
        return panel;
    }
}
