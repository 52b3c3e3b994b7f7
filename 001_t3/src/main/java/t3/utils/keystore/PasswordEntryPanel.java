/*
 * Builds the input for a new master password: an entry field and a confirm field, each followed by
 * a toolbar button that toggles whether its text is shown. The reveal listeners read the fields
 * and maskChar directly through package access, and NewPasswordDialog compares the two fields'
 * texts to enable OK. A feature switch can disable both reveal buttons, and a traverse listener
 * keeps Tab from stopping on the first reveal button.
 */
package t3.utils.keystore;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.Platform;
import t3.utils.features.AppFeatures;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory;

public class PasswordEntryPanel extends Composite {
    /**
     * Mask restored when a field is hidden again: '●' on Mac and Windows, '*' elsewhere.
     */
    final char maskChar;
    public final Text passwordField;
    public final Text confirmField;
    /** The same fields under the names the setup wizard's page uses. */
    public final Text passwordText;
    public final Text confirmText;
    private final char NO_ECHO_CHAR = '\0';

    public PasswordEntryPanel(Composite parent) {
        super(parent, SWT.NONE);

        if (Platform.isMac() || Platform.isWindows())
            maskChar = '●';
        else
            maskChar = '*';


        // Three columns per row: label, field, reveal button. The introductory label spans all
        // three.
        setLayout(LayoutBuilder.fillDefaults()
                .numColumns(3)
                .create());

        Label lblLabel = new Label(this, SWT.NONE);
        lblLabel.setLayoutData(LayoutDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.FILL)
                .grab(true, false)
                .span(3, 1)
                .create());
        lblLabel.setText("Please enter your new master password. You will be asked to enter it each time you launch Studio 3T.");

        Label lblMasterPassword = new Label(this, SWT.NONE);
        lblMasterPassword.setText("Enter Master Password:");
        lblMasterPassword.setLayoutData(LayoutDataBuilder.swtDefaults()
                .align(SWT.FILL, SWT.TOP)
                .grab(false, false)
                .indent(0, 10)
                .create());

        // Created by the shared widget factory and cast to Text; the reveal listeners toggle
        // visibility through its echo char.
        passwordField = (Text) WidgetFactory.selectTreeFactory.createWidget(this);
        passwordField.setLayoutData(LayoutDataBuilder.swtDefaults()
                .align(SWT.FILL, SWT.TOP)
                .grab(true, false)
                .indent(0, 10)
                .create());

        // Created between the two fields, so in the default Tab order it sits between them.
        ToolBar masterRevealToolBar = new ToolBar(this, SWT.FLAT);
        masterRevealToolBar.setLayoutData(LayoutDataBuilder.swtDefaults()
                .align(SWT.RIGHT, SWT.CENTER)
                .grab(false, false)
                .indent(0, 10)
                .create());
        ToolItem masterRevealItem = new ToolItem(masterRevealToolBar, SWT.PUSH);
        masterRevealItem.setImage(IconRegistry.getIcon(IconKey.ShowPassword));
        masterRevealItem.addSelectionListener(new PrimaryRevealListener(this, masterRevealItem));

        Label lblConfirmPassword = new Label(this, SWT.NONE);
        lblConfirmPassword.setText("Confirm Master Password:");
        lblConfirmPassword.setLayoutData(LayoutDataBuilder.swtDefaults()
                .align(SWT.FILL, SWT.TOP)
                .grab(false, false)
                .create());

        confirmField = (Text) WidgetFactory.selectTreeFactory.createWidget(this);
        // Assigned only once both final fields exist; they refer to the same widgets, not to
        // copies.
        passwordText = passwordField;
        confirmText = confirmField;
        confirmField.setLayoutData(LayoutDataBuilder.swtDefaults()
                .align(SWT.FILL, SWT.TOP)
                .grab(true, false)
                .create());
        ToolBar confirmRevealToolBar = new ToolBar(this, SWT.FLAT);
        confirmRevealToolBar.setLayoutData(LayoutDataBuilder.swtDefaults()
                .align(SWT.RIGHT, SWT.CENTER)
                .grab(false, false)
                .create());
        ToolItem confirmRevealItem = new ToolItem(confirmRevealToolBar, SWT.PUSH);
        confirmRevealItem.setImage(IconRegistry.getIcon(IconKey.ShowPassword));
        confirmRevealItem.addSelectionListener(new ConfirmRevealListener(this, confirmRevealItem));

        // With reveal disabled, both buttons stay visible but inert, and their tooltip says why.
        if(AppFeatures.isPasswordRevealDisabled()) {
            String message = "The option to reveal passwords has been disabled in this installation.";

            masterRevealItem.setEnabled(false);
            confirmRevealItem.setEnabled(false);

            masterRevealItem.setToolTipText(message);
            confirmRevealItem.setToolTipText(message);
        }

        // Tab from the password field moves straight to the confirm field
        passwordField.addTraverseListener(traverseEvent -> {
            // Only forward Tab is redirected; Shift+Tab and the other traversals keep the default
            // order.
            if (traverseEvent.detail == SWT.TRAVERSE_TAB_NEXT) {
                // Cancels SWT's own traversal, so focus lands on confirmField rather than on the
                // reveal toolbar.
                traverseEvent.doit = false;
                confirmField.setFocus();
            }
        });

    }

}
