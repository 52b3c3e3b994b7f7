/*
 * Modal message telling the user that an Enterprise license is needed, with a bold heading, a
 * paragraph of links and two buttons. The renewalOnly flag picks the paragraph wording. Clicked
 * links reach openUrl through EnterpriseLinkListener, and the bold font made while building the
 * area is freed when the shell is disposed.
 */
package t3.common.lic.dialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.Feature2;

public class EnterpriseLicenseDialog extends BaseDialog {

    /**
     * True shows a single upgrade-or-renew link; false shows separate upgrade and renew links.
     */
    private final boolean renewalOnly;

    /**
     * Owned by this dialog: created in createFont and disposed by the shell's dispose listener.
     */
    private Font font;

    public EnterpriseLicenseDialog(Shell parent, boolean renewalOnly) {
        super(parent);
        this.renewalOnly = renewalOnly;
        setTitle("Enterprise License Required");
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        // JFace configures the shell before it builds the dialog area, so the font is still null
        // at this point; the lambda reads the field at dispose time instead.
        shell.addDisposeListener(event -> {
            if (font != null && !font.isDisposed()) {
                font.dispose();
            }
        });
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);
        container.setLayoutData(LayoutDataBuilder.fillDefaults()
            .align(4, 4)
            .grab(true, true)
            .create());
        container.setLayout(LayoutBuilder.fillDefaults()
            .numColumns(1)
            .margins(10, 10)
            .spacing(10, 10)
            .create());

        // Must run before the label below uses the font. If the parent font has no FontData, the
        // field stays null and setFont(null) leaves the default font in place.
        createFont(container);

        Label label = new Label(container, SWT.WRAP);
        label.setFont(font);
        label.setText("Please provide an Enterprise license to use this edition.");

        Link link = new Link(container, SWT.WRAP);
        link.setLayoutData(LayoutDataBuilder.swtDefaults()
            .grab(true, false)
            .align(1, 128)
            .create());
        String text;
        if (renewalOnly) {
            text = "This edition requires a DataPilot Enterprise license. Please upgrade or renew your license (" +
                Feature2.noEnterpriseUpgrade.toHtmlLink() +
                ") or contact your administrator for support.\n";
        } else {
            text = "This edition requires a DataPilot Enterprise license. Please either upgrade your license (" +
                Feature2.noEnterpriseUpgrade.toHtmlLink() + "),\n" +
                "renew an expired Enterprise license (" + Feature2.renewEnterpriseLicense.toHtmlLink() +
                ") or contact your administrator for support.\n";
        }
        link.setText(text);
        // SWT puts the clicked anchor's href into event.text, and the listener passes it on to
        // openUrl.
        link.addSelectionListener(new EnterpriseLinkListener(this));

        return container;
    }

    private void createFont(Composite parent) {
        FontData[] fd = parent.getFont().getFontData();
        if (fd.length > 0) {
            this.font = new Font(org.eclipse.swt.widgets.Display.getDefault(), fd[0].getName(), fd[0].getHeight(), SWT.BOLD);
        }
    }

    final void openUrl(String text) {
        // Appends a fixed query string, so the text must be a URL without a query part of its own;
        // one that already contains '?' would get a second.
        String url = text + "?utm_source=enterprise-install&utm_medium=dialog&utm_campaign=in-app";
        Program.launch(url);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Exit is the default button, so pressing Enter dismisses the dialog rather than opening
        // license management.
        createButton(parent, IDialogConstants.CANCEL_ID, "Exit", true);
        createButton(parent, IDialogConstants.OK_ID, "Manage My License", false);
    }
}
