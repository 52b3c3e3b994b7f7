/*
 * Collects a license key plus the user's first name, last name and email in a resizable,
 * application-modal dialog. The name and email fields are prefilled from AppProperties,
 * PasteListener can fill the key box, and a privacy notice with a link sits below. When OK is
 * pressed, the widget texts are copied into plain fields, so the getters still work after the
 * shell is gone. setBlockOnOpen(true) makes open() return only once the dialog closes.
 */
package t3.common.lic.dialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.Feature2;
import t3.utils.appprops.AppProperties;
import t3.utils.gui.dialogs.BaseDialog;

public class ImportLicenseDialog extends BaseDialog {
    /**
     * Width hint in pixels, shared by the key area, the agreement text and the privacy link so
     * that their wrapped text lines up.
     */
    private static final int DIALOG_WIDTH = 650;
    /**
     * Package-visible so that PasteListener can write clipboard text into it.
     */
    Text keyText;
    private Text firstNameText;
    private Text lastNameText;
    private Text emailText;

    /**
     * Copies taken in okPressed; they stay null if the dialog is cancelled or closed any other
     * way.
     */
    private String licenseKey;
    private String firstName;
    private String lastName;
    private String email;

    public ImportLicenseDialog(Shell parentShell) {
        super(parentShell, false);
        setBlockOnOpen(true);
        // RESIZE lets the user enlarge the dialog, and create() stops it from shrinking below its
        // first size.
        int shellStyle = SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.TITLE | SWT.RESIZE;
        setShellStyle(shellStyle);
    }

    @Override
    public void create() {
        super.create();
        // The minimum size is taken after fitShellSize, so the laid-out starting size becomes the
        // floor.
        fitShellSize();
        getShell().setMinimumSize(getShell().getSize());
    }


    @Override
    protected Control createDialogArea(Composite parent) {
        // Copies the parent window's icons so the dialog shows the same ones.
        Image[] parentImages = getParentShell().getImages();
        if (null != parentImages) {
            getShell().setImages(parentImages);
        }
        getShell().setText("License Management - Import new license");

        final Composite fullControlsArea = (Composite) super.createDialogArea(parent);
        final Composite personalDetailsArea = new Composite(fullControlsArea, SWT.NONE);
        // Two columns, so each label sits to the left of its text field.
        personalDetailsArea.setLayout(LayoutBuilder.fillDefaults()
                .numColumns(2)
                .equalWidth(false)
                .create());
        personalDetailsArea.setLayoutData(LayoutDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.FILL)
                .grab(true, false)
                .create());

        new Label(personalDetailsArea, SWT.NONE).setText("First Name:");
        firstNameText = (Text) WidgetFactory.TextFactory.create(personalDetailsArea);
        firstNameText.setEditable(true);
        // Prefills only when a stored value exists; null leaves the field empty. The last name and
        // email below follow the same rule.
        String firstName = AppProperties.getInstance().getUserFirstName();
        if (firstName != null) {
            firstNameText.setText(firstName);
        }
        firstNameText.setLayoutData(LayoutDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.CENTER)
                .grab(true, false)
                .create());

        new Label(personalDetailsArea, SWT.NONE).setText("Last Name:");
        lastNameText = (Text) WidgetFactory.TextFactory.create(personalDetailsArea);
        lastNameText.setEditable(true);
        String lastName = AppProperties.getInstance().getUserLastName();
        if (lastName != null) {
            lastNameText.setText(lastName);
        }
        lastNameText.setLayoutData(LayoutDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.CENTER)
                .grab(true, false)
                .create());

        new Label(personalDetailsArea, SWT.NONE).setText("Email:");
        emailText = (Text) WidgetFactory.TextFactory.create(personalDetailsArea);
        emailText.setEditable(true);
        String emailAddress = AppProperties.getInstance().getUserEmail();
        if (emailAddress != null) {
            emailText.setText(emailAddress);
        }
        emailText.setLayoutData(LayoutDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.CENTER)
                .grab(true, false)
                .create());

        Composite keyArea = new Composite(fullControlsArea, SWT.NONE);
        keyArea.setLayout(LayoutBuilder.fillDefaults()
                .numColumns(2)
                .equalWidth(false)
                .create());
        // The 250-pixel height hint and the vertical grab make the key area the part that grows
        // when the dialog is resized.
        keyArea.setLayoutData(LayoutDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.FILL)
                .span(2, 1)
                .grab(true, true)
                .hint(DIALOG_WIDTH, 250)
                .create());

        new Label(keyArea, SWT.NONE).setText("Paste your license key into the box below:");

        Button pasteButton = new Button(keyArea, SWT.NONE);
        pasteButton.setLayoutData(LayoutDataBuilder.fillDefaults()
                .align(SWT.END, SWT.CENTER)
                .span(1, 1)
                .grab(false, false)
                .create());
        pasteButton.setText("&Paste");
        // parent is passed so the listener can reach the display for the clipboard and a shell for
        // its message dialogs.
        pasteButton.addSelectionListener(new PasteListener(this, parent));

        keyText = new Text(keyArea, SWT.BORDER | SWT.MULTI);
        // A monospaced font at the height of the text's default font, so that pasted keys keep
        // their column alignment.
        keyText.setFont(new Font(parent.getDisplay(), new FontData("Courier",
                keyText.getFont().getFontData()[0].getHeight(),
                SWT.NORMAL)));
        // span(2, 1) puts the key box on its own row, below the label and the Paste button.
        keyText.setLayoutData(LayoutDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.FILL)
                .span(2, 1)
                .grab(true, true)
                .create());

        Composite previewArea = new Composite(fullControlsArea, SWT.NONE);
        previewArea.setLayout(LayoutBuilder.fillDefaults()
                .numColumns(1)
                .equalWidth(false)
                .create());

        previewArea.setLayoutData(LayoutDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.FILL)
                .grab(true, false)
                .span(2, 1)
                .create());

        Label agreement = new Label(previewArea, SWT.WRAP);
        // hint(DIALOG_WIDTH, -1) fixes the wrap width and leaves the height to be computed by the
        // layout.
        agreement.setLayoutData(LayoutDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.FILL)
                .grab(true, false)
                .hint(DIALOG_WIDTH, -1)
                .create());
        agreement.setText("Thanks for registering your license. We will retain your information for" +
                " future license inquiries and license management. We may also contact you" +
                " in the future via email for customer service and sales purposes, e.g." +
                " to inform you about renewal and upgrade options. You will be able to" +
                " unsubscribe from such emails directly inside those emails or by letting" +
                " us know at privacy@vendor.example at any time.");

        Link privacyLink = new Link(previewArea, 0);
        privacyLink.setText("If you have any questions, please see our <a href=\"" +
                Feature2.privacyLicenseImport.getUrl() + "\">privacy policy</a> or " +
                "contact us at privacy@vendor.example.");
        // The listener opens Feature2.privacyPolicy; it does not read the href written into this
        // text.
        privacyLink.addSelectionListener(new PrivacyLinkListener(this));
        privacyLink.setLayoutData(LayoutDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.FILL)
                .grab(true, false)
                .hint(DIALOG_WIDTH, -1)
                .create());


        return fullControlsArea;
    }


    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        final Button okButton = createButton(parent, IDialogConstants.OK_ID,
                IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
        // Gives OK the initial focus; because it was created as the default button, Enter triggers
        // it as well.
        okButton.setFocus();
    }

    @Override
    protected void okPressed() {
        // Read before super.okPressed closes the dialog, because widget text cannot be read once
        // the widgets are disposed.
        licenseKey = keyText.getText();
        firstName = firstNameText.getText();
        lastName = lastNameText.getText();
        email = emailText.getText();
        super.okPressed();
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }
}
