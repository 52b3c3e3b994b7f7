package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.gui.FontKey;
import app.utils.gui.SystemFonts;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.WidgetFactory;

/**
 * Input dialog that builds its own text field, an inline error label and an optional blank-input
 * check. It keeps its own value, validator and widgets instead of the superclass ones.
 */
public class TextInputDialog extends InputDialog {

    /**
     * The input value; the empty string by default.
     */
    private String value;

    /**
     * The input validator, or <code>null</code> if none.
     */
    private IInputValidator validator;

    /**
     * Input text widget.
     */
    private Text text;

    /**
     * Ok button widget.
     */
    private Button okButton;

    private String message;

    private CLabel errorLabel;

    /**
     * False unless set by the six-argument constructor, so by default whitespace-only input
     * disables OK.
     */
    private boolean allowBlank;

    public TextInputDialog(Shell parentShell, String dialogTitle, String dialogMessage, String initialValue, IInputValidator validator, boolean allowBlank) {
        this(parentShell, dialogTitle, dialogMessage, initialValue, validator);
        // Set after the other constructor returns. It is read only later, when createDialogArea
        // runs.
        this.allowBlank = allowBlank;
    }

    public TextInputDialog(Shell parentShell, String dialogTitle, String dialogMessage, String initialValue, IInputValidator validator) {
        super(parentShell, dialogTitle, dialogMessage, initialValue, validator);
        message = dialogMessage;
        // A null initial value becomes "", so the text field is always filled from value.
        if (initialValue == null) {
            value = "";
        } else {
            value = initialValue;
        }
        this.validator = validator;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // create composite
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(LayoutBuilder.create().margins(10, 10).spacing(0, 10).build());
        composite.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

        // create message
        if (message != null) {
            Label label = new Label(composite, SWT.WRAP);
            label.setText(message);
            label.setLayoutData(LayoutDataBuilder.create()
                    .align(GridData.FILL, GridData.CENTER).grab(true, true)
                    .hint(convertHorizontalDLUsToPixels(300), SWT.DEFAULT).build());
            label.setFont(parent.getFont());
        }

        // create text
        text = (Text) WidgetFactory.bareTreeFactory.createWidget(composite);
        text.setLayoutData(LayoutDataBuilder.create().grab(true, false).align(GridData.FILL, SWT.BEGINNING).build());
        // Every edit re-runs the validator and updates the error label and OK button.
        text.addModifyListener(e -> validateInput());

        // create error message
        errorLabel = new CLabel(composite, SWT.WRAP);
        errorLabel.setFont(SystemFonts.getFont(FontKey.DIALOG_ERROR_MESSAGE_FONT, Display.getDefault()));
        // The 15-pixel height hint reserves room for the error text.
        errorLabel.setLayoutData(LayoutDataBuilder.create()
                .grab(true, false).hint(SWT.DEFAULT, 15)
                .align(GridData.FILL, SWT.BEGINNING).build());

        if(!allowBlank){
            // Registered after the validator listener, so it runs second on each edit and sets the
            // final OK state. Whitespace-only text disables OK.
            text.addModifyListener(e -> okButton.setEnabled(okButton.isEnabled() && !text.getText().trim().isBlank()));
        }

        applyDialogFont(composite);
        return composite;
    }

    /**
     * Returns the string typed into this input dialog.
     *
     * @return the input string
     */
    @Override
    public String getValue() {
        return value;
    }

    /**
     * Returns the text widget.
     *
     * @return the text widget
     */
    @Override
    protected Text getText() {
        return text;
    }

    /**
     * Returns the validator.
     *
     * @return the validator
     */
    protected IInputValidator getValidator() {
        return validator;
    }

    /**
     * Validates the input.
     * <p>
     * The default implementation of this framework method delegates the request
     * to the supplied input validator object; if it finds the input invalid,
     * the error message is displayed in the dialog's message line. This hook
     * method is called whenever the text changes in the input field.
     * </p>
     */
    protected void validateInput() {
        String errorMessage = null;
        if (validator != null) {
            errorMessage = validator.isValid(text.getText());
        }

        // important not to treat "" (blank error) the same as null (no error)
        setErrorMessage(errorMessage);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // create OK and Cancel buttons by default
        okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
        //do this here because setting the text will set enablement on the ok
        //button
        text.setFocus();
        if (value != null) {
            text.setText(value);
            text.selectAll();
        }
    }

    protected Button getOkButton() {
        return okButton;
    }

    @Override
    protected void buttonPressed(int buttonId) {
        if (buttonId == IDialogConstants.OK_ID) {
            // Any button other than OK leaves value null. Only OK and Cancel are acted on; other
            // ids do nothing more.
            value = text.getText();
        } else {
            value = null;
        }
        if (IDialogConstants.OK_ID == buttonId) {
            okPressed();
        } else if (IDialogConstants.CANCEL_ID == buttonId) {
            cancelPressed();
        }
    }

    /**
     * Updates the error message field.
     */
    public void setErrorMessage(String errorMessage) {
        // Before the dialog area exists this does nothing, and the OK button is left as it is too.
        if (errorLabel != null && !errorLabel.isDisposed()) {
            errorLabel.setImage(IconRegistry.getIcon(IconKey.Warning));
            // A null message shows a two-line blank.
            errorLabel.setText(errorMessage == null ? " \n " : errorMessage);
            // A whitespace-only message hides the label but still disables OK, since only null
            // enables it.
            boolean hasError = errorMessage != null && (StringConverter.removeWhiteSpaces(errorMessage)).length() > 0;
            errorLabel.setEnabled(hasError);
            errorLabel.setVisible(hasError);
            errorLabel.getParent().update();
            // Access the ok button by id, in case clients have overridden button creation.
            Control button = getButton(IDialogConstants.OK_ID);
            if (button != null) {
                button.setEnabled(errorMessage == null);
            }
        }
    }

    @Override
    protected Point getInitialSize() {
        Point size = super.getInitialSize();
        // Width is fixed at 400 scaled pixels; the computed height is kept.
        size.x = SwtHelper.scaleX(400);
        return size;
    }
}
