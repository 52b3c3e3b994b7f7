package t3.utils.export.ui.wizard;

import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.wizard.AppWizard;
import t3.utils.gui.wizard.AppWizardDialog;

/**
 * Dialog that runs an export wizard; its size and position are remembered per wizard class.
 */
public class ExportWizardDialog extends AppWizardDialog {

    public ExportWizardDialog(Shell parentShell, AppWizard wizard) {
        // Every export wizard dialog passes true as the third argument.
        super(parentShell, wizard, true);
    }
}
