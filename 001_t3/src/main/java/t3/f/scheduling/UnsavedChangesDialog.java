/*
 * Asks whether to save unsaved task changes before a tab closes, offering Save, Save As, Discard
 * and Cancel. createButtonsForButtonBar makes the buttons with fixed ids, in reverse order off
 * Windows, and create then attaches one listener per id. The listeners reach the controller and
 * the protected setReturnCode and getParentShell through the package-visible field and the
 * redeclared methods at the end.
 */
package t3.f.scheduling;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.Platform;
import t3.utils.gui.dialogs.BaseDialog;

/**
 * The return code is Window.CANCEL for Save, Save As and Cancel, and Window.OK only for Discard;
 * callers read Window.OK as "close without saving".
 */
public class UnsavedChangesDialog extends BaseDialog {
    /**
     * Shared with the Save and Save As listeners, which call saveTask or saveTaskTo on it.
     */
    TaskController controller;

    public UnsavedChangesDialog(Shell shell, TaskController taskController) {
        super(shell);
        this.controller = taskController;
    }

    @Override // org.eclipse.jface.window.Window
    public void create() {
        // Must come first: getButton finds the buttons only after super.create has built the
        // button bar.
        super.create();
        // The IDs OK_ID, 13, 12 and CANCEL_ID must match those used in createButtonsForButtonBar.
        Button button = getButton(IDialogConstants.OK_ID);
        Button button2 = getButton(13);
        Button button3 = getButton(12);
        Button button4 = getButton(IDialogConstants.CANCEL_ID);
        button.addSelectionListener(new SaveListener(this));
        button2.addSelectionListener(new SaveAsListener(this));
        button3.addSelectionListener(new DiscardListener(this));
        button4.addSelectionListener(new CancelListener(this));
    }

    @Override // org.eclipse.jface.dialogs.Dialog
    protected Control createDialogArea(Composite composite) {
        Composite composite2 = (Composite) super.createDialogArea(composite);
        getShell().setText("Task Configuration");
        new Label(composite2, SWT.NONE).setText("You have made unsaved changes to your Task configuration. If you close the tab now, those changes will be lost.\n\nWould you like to save your changes?");
        return composite2;
    }

    @Override // org.eclipse.jface.dialogs.Dialog
    protected void createButtonsForButtonBar(Composite composite) {
        // Windows puts Save first, other platforms put it last; Save is the default button in
        // both. Listeners are bound by id, so reordering changes no behaviour.
        if (Platform.isWindows()) {
            createButton(composite, IDialogConstants.OK_ID, "Save", true);
            createButton(composite, 13, "Save As...", false);
            createButton(composite, 12, "Discard changes", false);
            createButton(composite, IDialogConstants.CANCEL_ID, "Cancel", false);
            return;
        }
        createButton(composite, IDialogConstants.CANCEL_ID, "Cancel", false);
        createButton(composite, 12, "Discard changes", false);
        createButton(composite, 13, "Save As...", false);
        createButton(composite, IDialogConstants.OK_ID, "Save", true);
    }

    // Redeclared so the button listeners of this package may call them.
    @Override
    protected void setReturnCode(int code) {
        super.setReturnCode(code);
    }

    @Override
    protected Shell getParentShell() {
        return super.getParentShell();
    }
}
