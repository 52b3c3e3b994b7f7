/*
 * Wires the dialog's file-picker button to chooseOutputFile, which opens a save dialog and puts
 * the chosen path into the output field.
 */
package app.analysis.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FilePickerListener extends SelectionAdapter {
    final GenerateDocumentationDialog dialog;
    FilePickerListener(final GenerateDocumentationDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public void widgetSelected(final SelectionEvent event) {
        dialog.chooseOutputFile();
    }
}
