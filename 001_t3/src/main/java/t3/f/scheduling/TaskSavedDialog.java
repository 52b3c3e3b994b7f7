/*
 * Information dialog shown after a task is saved, asking whether to open the Task Viewer. OK
 * carries the "Open Task Viewer" label and Cancel carries the Close label, so the OK return code
 * means the user chose to open the viewer.
 */
package t3.f.scheduling;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.Platform;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public class TaskSavedDialog extends BaseDialog {
    
    public TaskSavedDialog(Shell parentShell) {
        super(parentShell);
    }

    @Override
    public void create() {
        // The title is set after super.create(), because getShell() has a shell only from then on.
        super.create();
         getShell().setText("Task saved");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite comp = (Composite) super.createDialogArea(parent);
        comp.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create()); 
        // Two columns place the system information icon to the left of the message.
        comp.setLayout(LayoutBuilder.fillDefaults().numColumns(2).margins(10, 10).create()); 

        Image ii = getShell().getDisplay().getSystemImage(SWT.ICON_INFORMATION);
        Label icon = new Label(comp, SWT.NONE);
        icon.setImage(ii);
        icon.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).indent(10, 0).create());
        
        Label label = new Label(comp, SWT.NONE);
        label.setText("Your Task was saved successfully.\n\nWould you like to open the Task Viewer now?");
        label.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).align(SWT.BEGINNING, SWT.CENTER).create());
        return comp;
    }
    
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Windows gets the OK button first and other platforms get it last; OK stays the default
        // button in both orders.
        if (Platform.isWindows()) {
            createButton(parent, IDialogConstants.OK_ID, "Open Task Viewer", true);
            createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, false);
        } else {
            createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, false);
            createButton(parent, IDialogConstants.OK_ID, "Open Task Viewer", true);
        }
    }
    
}
