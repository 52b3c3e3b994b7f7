/*
 * Reuses the field selection dialog for choosing weighted fields over a sample document, changing
 * only its title and its description text.
 */
package t3.eldanex.index;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import app.utils.document.RootDocument;
import t3.utils.gui.dialogs.FieldSelectionDialog;

public class WeightedFieldsDialog extends FieldSelectionDialog {

    public WeightedFieldsDialog(Shell parentShell,
            RootDocument sampleDocument) {
        super(parentShell, sampleDocument);
        setDialogTitle("Choose Weighted Field(s)");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Control c = super.createDialogArea(parent);
        // Set after super.createDialogArea returns; the control built by the base dialog is
        // returned unchanged.
        descriptionLabel
                .setText("Or choose fields for which you want to set a weight");
        return c;
    }
}
