/*
 * Modal form that asks for first name, last name and email for a 7-day trial extension, prefilled
 * from AppProperties. Each field's modify listener calls updateOkButtonState, which enables OK
 * only when both names are non-empty and TextUtils accepts the email. okPressed copies the texts
 * into String fields before the dialog closes. Callers therefore read getFirstName, getLastName
 * and getEmail after open returns OK; before that, or after Cancel, the getters return null.
 */
package t3.eldanex.licensing;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.Feature2;
import t3.utils.TextUtils;
import t3.utils.appprops.AppProperties;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.WidgetFactory;

public class TrialReactivationDialog extends BaseDialog {
    
    /**
     * JFace disposes these widgets when the dialog closes, which is why okPressed copies their
     * text into the String fields below.
     */
    private Text firstNameField;
    private Text lastNameField;
    private Text emailField;
    private String firstName;
    private String lastName;
    private String email;
    /**
     * Created in createButtonsForButtonBar, which JFace runs after createDialogArea;
     * updateOkButtonState dereferences it, so it must exist before the first check.
     */
    Button okButton;
    
    public TrialReactivationDialog(Shell shell) 
    {
        super(shell, false);
        setBlockOnOpen(true);
        setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.RESIZE | SWT.APPLICATION_MODAL);
    }
    
    @Override
    public void create() 
    {
        super.create();
        centerOnParent();
        getShell().setMinimumSize(getShell().getSize());
        // This explicit check is needed because the prefill runs before the listeners are
        // attached; with a saved name and email, OK starts enabled.
        updateOkButtonState();
    }
    
    @Override
    protected Control createDialogArea(Composite parent)
    {
        getShell().setText("Trial Reactivation");
        Composite contents = (Composite) super.createDialogArea(parent);

        Composite titleComposite= new Composite(contents, SWT.NONE );
        titleComposite.setLayout(LayoutBuilder.fillDefaults()
            .numColumns(1)
            .equalWidth(false)
            .create()
        );
        titleComposite.setLayoutData(LayoutDataBuilder.fillDefaults()
            .align(SWT.FILL, SWT.FILL)
            .grab(true, false)
            .span(2, 1)
            .create()
        );
        
        Label titleLabel =  new Label(titleComposite, SWT.WRAP);
        titleLabel.setLayoutData(LayoutDataBuilder.fillDefaults()
            .align(SWT.FILL, SWT.FILL)
            .grab(true, false)
            .create()
        );
        titleLabel.setText("Thank you for opting to try our new features for the next 7 days."
                            + "\nPlease complete the details below to continue.");
        
        Composite contactInformationComposite = new Composite(contents, SWT.NONE );
        contactInformationComposite.setLayout(LayoutBuilder.fillDefaults()
            .numColumns(2)
            .equalWidth(false)
            .create()
        );
        contactInformationComposite.setLayoutData(LayoutDataBuilder.fillDefaults()
            .align(SWT.FILL, SWT.FILL)
            .grab(false, false)
            .create()
        );
        
        Label firstNameLabel = new Label(contactInformationComposite, SWT.NONE);
        firstNameLabel.setText("First Name:");
        firstNameField = (Text) WidgetFactory.TextFactory.create(contactInformationComposite);
        firstNameField.setEditable(true);
        // This local shadows the firstName field, which only okPressed sets.
        String firstName = AppProperties.getInstance().getUserFirstName();
        if(firstName != null) 
        {
            // Prefilled before the modify listener is added. Adding the listener first would make
            // setText call updateOkButtonState while okButton is still null.
            firstNameField.setText(firstName);
        }
        firstNameField.setLayoutData(LayoutDataBuilder.fillDefaults()
            .align(SWT.FILL, SWT.CENTER)
            .grab(true, false)
            .create()
        );
        firstNameField.addModifyListener(new FirstNameListener(this));
        
        Label lastNameLabel = new Label(contactInformationComposite, SWT.NONE);
        lastNameLabel.setText("Last Name:");
        lastNameField = (Text) WidgetFactory.TextFactory.create(contactInformationComposite);
        lastNameField.setEditable(true);
        String lastName = AppProperties.getInstance().getUserLastName();
        if(lastName != null) 
        {
            lastNameField.setText(lastName);
        }
        lastNameField.setLayoutData(LayoutDataBuilder.fillDefaults()
            .align(SWT.FILL, SWT.CENTER)
            .grab(true, false)
            .create()
        );
        lastNameField.addModifyListener(new LastNameListener(this));
        
        Label emailLabel = new Label(contactInformationComposite, SWT.NONE);
        emailLabel.setText("Email:");
        emailField = (Text) WidgetFactory.TextFactory.create(contactInformationComposite);
        emailField.setEditable(true);
        String email = AppProperties.getInstance().getUserEmail();
        if(email != null)
        {
            emailField.setText(email);
        }
        emailField.setLayoutData(LayoutDataBuilder.fillDefaults()
            .align(SWT.FILL, SWT.CENTER)
            .grab(true, false)
            .create()
        );
        emailField.addModifyListener(new EmailListener(this));
        
        Composite disclaimerComposite = new Composite(contents, SWT.NONE );
        disclaimerComposite.setLayout(LayoutBuilder.fillDefaults()
            .numColumns(1)
            .equalWidth(false)
            .create()
        );
        // A width hint of 500 gives both wrapping texts a fixed width to compute their height
        // from.
        disclaimerComposite.setLayoutData(LayoutDataBuilder.fillDefaults()
            .align(SWT.FILL, SWT.FILL)
            .grab(true, false)
            .span(2, 1)
            .hint(500,-1)
            .create());

        Label privacyLabel = new Label(disclaimerComposite, SWT.WRAP);
        privacyLabel.setLayoutData(LayoutDataBuilder.fillDefaults()
            .align(SWT.FILL, SWT.FILL)
            .grab(true, false)
            .create()
        );
        
        privacyLabel.setText("We will retain your information to potentially "
                                + "contact you in the future via email for customer support and sales purposes.");
       
        Link privacyLink = new Link(disclaimerComposite, SWT.NONE);
        privacyLink.setText("If you have any questions, please see our <a href=\""
                                + Feature2.privacyPolicy.getUrl()
                                + "\">privacy policy</a> or contact us at <a href=\"mailto:privacy@datapilot.example\">privacy@datapilot.example</a>.");
        
        SwtHelper.addLinkListener(privacyLink);
        privacyLink.setFocus();
        privacyLink.setLayoutData(LayoutDataBuilder.fillDefaults()
            .align(SWT.FILL, SWT.FILL)
            .grab(true, false)
            .create()
        );
        
        return contents;
    }
    
    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        // OK is the default button, so Enter submits the form whenever the button is enabled.
        okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
        okButton.setFocus();
    }
    
    @Override
    protected void okPressed() 
    {
        // Reads the texts while the widgets still exist; super.okPressed sets the OK return code
        // and closes the dialog, which disposes them.
        this.firstName = firstNameField.getText();
        this.lastName = lastNameField.getText();
        this.email = emailField.getText();
        super.okPressed();
    }
    
    /*
     * Enable the button only if first name, last name and a correctly formatted email are filled.
     */
    protected void updateOkButtonState() 
    {
       // Text isn't trimmed, so one space counts as a filled name. For example, first "Ann" with
       // an empty last name keeps OK disabled whatever the email is.
       if(!firstNameField.getText().isEmpty() 
               && !lastNameField.getText().isEmpty()
               && TextUtils.isValidEmail(emailField.getText())) 
        {
            okButton.setEnabled(true);
        } else {
            okButton.setEnabled(false);
        }
    }

    /**
     * Returns null unless OK was pressed.
     */
    public String getFirstName() 
    {
        return firstName;
    }

    public String getLastName() 
    {
        return lastName;
    }

    public String getEmail() 
    {
        return email;
    }

}
