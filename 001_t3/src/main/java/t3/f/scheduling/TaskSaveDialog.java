/*
 * Dialog that asks for a task or operation name, with wording chosen by location: SERVER titles it
 * "Run Operation", and any other location "Save Task". The name is read from the text field only
 * when OK is pressed, either by the button or by Return in the field, and is kept for
 * getTaskName() after the widgets are gone. For a SERVER save of scope ALL, a check box lets the
 * user also keep a local copy, and SaveLocalCheckListener updates alsoSaveLocal from it.
 */
package t3.f.scheduling;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory;

public class TaskSaveDialog extends BaseDialog {
    
    private final TaskScope scope;
    private final TaskLocation location;
    protected Text nameField;
    /**
     * Starts true only for a LOCAL save of scope ALL; for the other combinations it is false, and
     * for SERVER with ALL it becomes true only when the check box is ticked.
     */
    protected boolean alsoSaveLocal;

    /**
     * Stays null if the dialog is cancelled, since only okPressed assigns it.
     */
    private String taskName;

    public TaskSaveDialog(Shell parentShell, TaskScope scope, TaskLocation location) {
        super(parentShell);
        alsoSaveLocal = false;
        this.scope = scope;
        this.location = location;
        if (location == TaskLocation.LOCAL && scope == TaskScope.ALL) {
            alsoSaveLocal = true;
        }
    }
    
    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        if (location == TaskLocation.SERVER) {
            newShell.setText("Run Operation");
        } else {
            newShell.setText("Save Task");
        }
    }
    
    @Override
    protected Control createButtonBar(Composite parent) {
        Control buttonBar = super.createButtonBar(parent);
        buttonBar.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
        return buttonBar;

    }
    
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite comp = (Composite) super.createDialogArea(parent);
        comp.setLayoutData(LayoutDataBuilder.swtDefaults().hint(450, 100).grab(true, true).create()); 
        comp.setLayout(LayoutBuilder.swtDefaults().margins(10, 10).create()); 

        Label label = new Label(comp, SWT.NONE);
        if (location == TaskLocation.LOCAL) {
            label.setText("Please enter a name for the task:");            
        } else {
            label.setText("Please enter a name for the operation:");            
        }
        label.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.TOP).grab(false, false).indent(0, 10).create());

        nameField = (Text) WidgetFactory.TextFactory.create(comp);
        nameField.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.TOP).grab(true, false).indent(0, 5).create());
        // Return in the field submits the dialog; doit is cleared to cancel the normal Return
        // traversal, which would otherwise also activate the default OK button.
        nameField.addTraverseListener(event -> {
            if (event.detail == SWT.TRAVERSE_RETURN) {
                event.doit = false;
                okPressed();
            }
        });
        
        if (location == TaskLocation.SERVER && scope == TaskScope.ALL) {
            Button btn = new Button(comp, SWT.CHECK);
            btn.setText("Also save this operation as a local task for future reuse and scheduling");
            btn.setLayoutData(LayoutDataBuilder.fillDefaults().create());
            
            btn.addSelectionListener(new SaveLocalCheckListener(this, btn));
        }

         return comp;
    }
    
    
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // A spacer column comes before the buttons, and OK is created as the default button.
        addSpacerColumn(parent);
        
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }
    
    @Override
    protected void okPressed() {
        // The text must be read before super.okPressed() closes the dialog and disposes the field.
        taskName = nameField.getText();
        super.okPressed();
    }
    
    public String getTaskName() {
        return taskName;
    }
    
    public boolean isAlsoSaveLocal() {
        return alsoSaveLocal;
    }

}
