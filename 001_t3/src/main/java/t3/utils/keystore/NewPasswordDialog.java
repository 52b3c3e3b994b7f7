package t3.utils.keystore;

import com.google.common.base.Strings;

import java.util.Objects;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * Asks the user to enter and confirm a new master password.
 * The OK button is enabled only while both entries are equal and not empty.
 */
public class NewPasswordDialog extends BaseDialog {

    protected char[] password;

    protected String title;
    protected String okLabel;

    protected Button okButton;

    protected PasswordEntryPanel newPasswordPanel;

    /**
     * The title sets the window text and okLabel labels the OK button, so one dialog serves
     * different callers.
     */
    public NewPasswordDialog(Shell shell, String title, String okLabel) {
        super(shell);
        this.title = title;
        this.okLabel = okLabel;
    }

    /**
     * Configures the main Window
     *
     * @param shell Every dialog needs a parent shell to be associated with.
     */
    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(this.title);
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
     * Creates the OK button, labelled with the given text, and the Cancel button.
     * The OK button starts disabled.
     *
     * @param parent Used to create button-children.
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        addSpacerColumn(parent);


        // OK is the default button but starts disabled. Only the modify listener below enables it.
        createButton(parent, IDialogConstants.OK_ID, this.okLabel, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
        okButton = getButton(IDialogConstants.OK_ID);
        okButton.setEnabled(false);
    }


    /**
     * Creates the body of the NewPasswordDialog with the password entry panel.
     *
     * @param parent need for child-creation
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        composite.setLayoutData(LayoutDataBuilder.fillDefaults()
                .hint(600, 150)
                .grab(true, true)
                .create());
        // Horizontal margins of 10 with no top or bottom margin. The panel's 20 pixel indent
        // supplies the top gap.
        composite.setLayout(LayoutBuilder.swtDefaults()
                .numColumns(1)
                .equalWidth(false)
                .extendedMargins(10, 10, 0, 0)
                .create());

        newPasswordPanel = new PasswordEntryPanel(composite);
        newPasswordPanel.setLayoutData(LayoutDataBuilder.fillDefaults().indent(0, 20).grab(true, false).create());

        // This listener is attached to both fields, so editing either one re-checks the rule.
        // Example: "abc" and "abc" enables OK, "abc" and "ab" disables it, and two empty fields
        // disable it.
        ModifyListener m = modifyEvent -> okButton.setEnabled(!Strings.isNullOrEmpty(newPasswordPanel.passwordField.getText()) && Objects.equals(newPasswordPanel.passwordField.getText(), newPasswordPanel.confirmField.getText()));
        newPasswordPanel.passwordField.addModifyListener(m);
        newPasswordPanel.confirmField.addModifyListener(m);
        return composite;
    }

    @Override
    protected void okPressed() {
        // Same guard as the button state, so a disabled OK never stores a password.
        if (!okButton.isEnabled()) return;
        // Set only on accepted OK. getPassword returns null if the dialog was cancelled.
        password = newPasswordPanel.passwordField.getText().toCharArray();
        super.okPressed();
    }

    public char[] getPassword() {
        return password;
    }
}
