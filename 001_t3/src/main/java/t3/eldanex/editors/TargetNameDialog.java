package t3.eldanex.editors;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks for the target of an export unit: a name typed in, or one of the existing targets picked
 * from the list.
 */
class TargetNameDialog extends Dialog {
    /**
     * This is a raw list whose entries are shown through String.valueOf. A null list gives an
     * empty drop-down.
     */
    private final List targets;
    private Combo nameCombo;
    private String targetName;

    TargetNameDialog(Shell shell, List targets) {
        super(shell);
        this.targets = targets;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Target Name");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));
        Label label = new Label(area, SWT.NONE);
        label.setText("Target name:");
        // DROP_DOWN without READ_ONLY lets a new name be typed as well as picked.
        nameCombo = new Combo(area, SWT.DROP_DOWN);
        GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        // Fixes the preferred width at 300 pixels whatever the length of the entries.
        data.widthHint = 300;
        nameCombo.setLayoutData(data);
        if (targets != null) {
            for (Object target : targets) {
                nameCombo.add(String.valueOf(target));
            }
        }
        return area;
    }

    @Override
    protected void okPressed() {
        // The text is read before super.okPressed disposes the combo. A blank entry becomes null,
        // the same as Cancel.
        String text = nameCombo.getText().trim();
        targetName = text.isEmpty() ? null : text;
        super.okPressed();
    }

    /**
     * The name entered, or null when the dialog was cancelled or left empty.
     */
    String getTargetName() {
        return targetName;
    }
}
