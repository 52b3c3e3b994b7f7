/*
 * Opens the add-unit wizard from its toolbar button. Only when the dialog ends with Window.OK does
 * it pass the wizard's scan settings and source to the editor and mark the editor dirty.
 */
package t3.eldanex.reschema;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.actions.reschema.wizard.unit.AddUnitWizard;
import t3.utils.export.ui.wizard.ExportWizardDialog;

class AddUnitAction extends SelectionAdapter {
    final ReschemaEditor editor;
    
    AddUnitAction(final ReschemaEditor editor) {
        this.editor = editor;
    }
    
    @Override
    public void widgetSelected(final SelectionEvent selectionEvent) {
        final AddUnitWizard wizard;
        // The wizard is kept in a variable so its results can be read after the dialog closes. A
        // cancel adds nothing and leaves the dirty flag alone.
        if (new ExportWizardDialog(this.editor.getShell(), wizard = new AddUnitWizard()).open() == Window.OK) {
            this.editor.addUnit(wizard.getScanSettings(), wizard.getSourceData());
            this.editor.markDirty();
        }
    }
}
