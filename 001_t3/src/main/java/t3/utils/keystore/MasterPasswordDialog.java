package t3.utils.keystore;

import com.google.common.base.Strings;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.Platform;
import t3.utils.features.AppFeatures;
import app.utils.gui.ImageCache;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory;

/**
 * Asks the user for the master password of the cryptographic key store.
 * OK stores the entered password, Cancel closes the dialog and the
 * "I forgot my password" link closes it with return code 17.
 */
public class MasterPasswordDialog extends BaseDialog {
    protected Label messageLabel;
    protected Text passwordField;
    protected Button okButton;
    protected Label errorLabel;
    private String errorMessage;
    private char[] password;
    final char maskChar;
    private final char NO_ECHO_CHAR = '\0';


    public MasterPasswordDialog(Shell shell) {
        super(shell);

        if (Platform.isMac() || Platform.isWindows())
            maskChar = '●';
        else
            maskChar = '*';
    }

    /**
     * Opens the MasterPasswordDialog after an earlier attempt to open the key store.
     *
     * @param errorMessage If not null or empty, an "incorrect password" message is shown.
     * @return The dialog's return code.
     */
    public int openWithMessage(String errorMessage) {
        // Only whether this is null or empty matters. afterCreate shows a fixed message, not this
        // text.
        this.errorMessage = errorMessage;
        return open();
    }


    /**
     * Configures the main Window
     *
     * @param shell Every dialog needs a parent shell to be associated with.
     */
    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Studio 3T");
    }

    @Override
    protected Control createButtonBar(Composite parent) {
        Control controlRval = super.createButtonBar(parent);
        controlRval.setLayoutData(LayoutDataBuilder.swtDefaults()
                .align(SWT.FILL, SWT.CENTER)
                .grab(true, false)
                .create());
        return controlRval;
    }


    /**
     * Creates the "I forgot my password" link and the OK and Cancel buttons.
     * The OK button stays disabled until a password is entered.
     *
     * @param parent Used to create button-children.
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // one more column for the link
        ((GridLayout) parent.getLayout()).numColumns += 1;

        // Selecting the link ends the dialog with return code 17 instead of OK or Cancel.
        Link forgotPassword = new Link(parent, SWT.NONE);
        forgotPassword.setText("<a>I forgot my password</a>");
        forgotPassword.addSelectionListener(new ForgotPasswordListener(this));

        addSpacerColumn(parent);

        // OK is the default button. It is disabled below, so it cannot fire until the modify
        // listener enables it.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
        okButton = getButton(IDialogConstants.OK_ID);
        okButton.setEnabled(false);
    }


    /**
     * Creates the body of the MasterPasswordDialog: an icon, a message label,
     * the password field with its reveal button and an error label.
     *
     * @param parent need for child-creation
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        // A width hint of 450 for the wrapping texts; the height follows the content. afterCreate
        // packs the shell again once the texts are set.
        composite.setLayoutData(LayoutDataBuilder.fillDefaults()
                .hint(450, SWT.DEFAULT)
                .grab(true, true)
                .create());
        composite.setLayout(LayoutBuilder.swtDefaults()
                .numColumns(1)
                .equalWidth(false)
                .margins(10, 10)
                .spacing(10, 10)
                .create());


        Label iconLabel = new Label(composite, SWT.NONE);
        iconLabel.setLayoutData(LayoutDataBuilder.fillDefaults()
                .grab(true, true)
                .align(SWT.CENTER, SWT.CENTER)
                .create());
        // Every platform other than macOS uses the windows icon folder.
        String iconPath = "/t3/eldanex/icons/" + (Platform.isMac() ? "mac" : "windows") + "/256.png";
        iconLabel.setImage(ImageCache.getImage(iconPath));

        messageLabel = new Label(composite, SWT.WRAP);
        messageLabel.setLayoutData(LayoutDataBuilder.fillDefaults()
                .indent(0, 20)
                .grab(true, false)
                .create());

        Composite passwordComp = new Composite(composite, SWT.NONE);
        passwordComp.setLayoutData(LayoutDataBuilder.fillDefaults()
                .grab(true, false)
                .indent(0, 10)
                .create());
        passwordComp.setLayout(LayoutBuilder.fillDefaults()
                .numColumns(3)
                .create());

        Label passwordLabel = new Label(passwordComp, SWT.NONE);
        passwordLabel.setText("Master Password:");
        passwordLabel.setLayoutData(LayoutDataBuilder.swtDefaults()
                .align(SWT.FILL, SWT.TOP)
                .grab(false, false)
                .indent(0, 10)
                .create());

        passwordField = (Text) WidgetFactory.selectTreeFactory.createWidget(passwordComp);
        passwordField.setLayoutData(LayoutDataBuilder.swtDefaults()
                .align(SWT.FILL, SWT.TOP)
                .grab(true, false)
                .indent(0, 10)
                .create());

        // An empty field disables OK. okPressed checks the same flag, so no path can accept an
        // empty password.
        passwordField.addModifyListener(modifyEvent -> okButton.setEnabled(!passwordField.getText().isEmpty()));
        passwordField.addTraverseListener(traverseEvent -> {
            // Return submits only when OK is enabled. Otherwise the key press does nothing here.
            if (traverseEvent.detail == SWT.TRAVERSE_RETURN && okButton.isEnabled())
                okPressed();
        });

        ToolBar revealToolbar = new ToolBar(passwordComp, SWT.FLAT);
        revealToolbar.setLayoutData(LayoutDataBuilder.swtDefaults()
                .align(SWT.RIGHT, SWT.CENTER)
                .grab(false, false)
                .indent(0, 10)
                .create());
        ToolItem revealItem = new ToolItem(revealToolbar, SWT.PUSH);
        revealItem.setImage(IconRegistry.getIcon(IconKey.ShowPassword));
        revealItem.addSelectionListener(new MasterRevealListener(this, revealItem));

        if(AppFeatures.isPasswordRevealDisabled()) {
            String message = "The option to reveal passwords has been disabled in this installation.";

            revealItem.setEnabled(false);
            revealItem.setEnabled(false);

            revealItem.setToolTipText(message);
            revealItem.setToolTipText(message);
        }

        // Created with no text. It is filled only when openWithMessage was given a non-empty
        // message.
        errorLabel = new Label(composite, SWT.WRAP);
        errorLabel.setLayoutData(LayoutDataBuilder.fillDefaults()
                .indent(0, 10)
                .grab(true, true)
                .create());
        errorLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));

        return composite;
    }

    @Override
    protected void afterCreate() {
        messageLabel.setText("Please enter your master password for your cryptographic key store.");
        if (!Strings.isNullOrEmpty(errorMessage))
            errorLabel.setText("Couldn't open cryptographic key store. Incorrect password?");

        // The wrapping labels get their text after creation, so the layout is redone first. pack
        // then sizes the shell to the final content.
        messageLabel.getParent().layout(true, true);
        getShell().pack();
    }

    @Override
    protected void okPressed() {
        // Guards calls from the Return key listener as well as the button.
        if (!okButton.isEnabled()) return;
        // The password is captured only on OK. After Cancel or the link, getPassword returns null.
        password = passwordField.getText().toCharArray();
        super.okPressed();
    }

    /** Overridden so the listeners of this package may set the return code. */
    @Override
    protected void setReturnCode(int code) {
        super.setReturnCode(code);
    }

    public char[] getPassword() {
        return password;
    }
}
