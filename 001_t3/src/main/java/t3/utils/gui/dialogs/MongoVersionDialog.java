/*
 * Asks for the MongoDB server version from a fixed list in a combo and, on Add, stores the choice
 * with ".0" appended for getVersion. The message text is filled in afterCreate. Without a
 * confirmed Add, the version stays empty.
 */
package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.gui.PopupUtils;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory;

/**
 * User specify MongoDB version
 */
public class MongoVersionDialog extends BaseDialog {

    private Label messageLabel;

    /**
     * Order matters: createDialogArea preselects index 2, which is "3.0".
     */
    private static final String[] VERSIONS = {"2.4", "2.6", "3.0", "3.2", "3.4", "3.6", "4.0"};
    private Combo versionCombo;
    /**
     * Stays empty unless okPressed finds a selected entry.
     */
    private String version = "";

    public MongoVersionDialog(Shell parentShell, String title) {
        super(parentShell);
        this.setTitle(title);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite dialogWrapper = (Composite) super.createDialogArea(parent);
        dialogWrapper.setLayoutData(LayoutDataBuilder.fillDefaults().align(GridData.FILL, GridData.FILL).hint(500, 150).grab(true, true).create());

        this.messageLabel = new Label(dialogWrapper, SWT.WRAP);
        this.messageLabel.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, true).create());

        Composite versionComposite = new Composite(dialogWrapper, SWT.NONE);
        versionComposite.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).create());
        versionComposite.setLayout(PopupUtils.createGridLayout(2));

        Label versionLabel = new Label(versionComposite, SWT.NONE);
        versionLabel.setText("MongoDB Version:");

        versionCombo = (Combo) WidgetFactory.combo.createWidget(versionComposite);
        versionCombo.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).create());
        for (String v : VERSIONS) {
            versionCombo.add(v);
        }
        // Preselects "3.0" so Add works without touching the combo.
        versionCombo.select(2);

        return dialogWrapper;
    }

    @Override
    protected void afterCreate() {
        // The fixed message is set once the widgets exist rather than when the label is created.
        this.messageLabel.setText("We could not determine the version of the MongoDB server you are connected to.\n" +
                "Please select your server version.");
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        this.createButton(parent, IDialogConstants.OK_ID, "Add", true);
        this.createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
    }

    @Override
    protected void okPressed() {
        // With no selected entry, Add neither stores a version nor closes the dialog.
        if( versionCombo.getSelectionIndex() < 0 ) {
            // nothing selected
            return;
        }

        // Pads to three parts, so "3.6" becomes "3.6.0".
        version = versionCombo.getText() + ".0";
        super.okPressed();
    }

    public String getVersion() {
        return version;
    }


}
