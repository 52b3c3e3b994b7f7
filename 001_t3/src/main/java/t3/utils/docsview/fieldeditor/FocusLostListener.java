/*
 * Parses a TextValueEditor's text when it loses focus and stores the result, which rewrites the
 * text in the editor logic's format. Parse errors are reported in a dialog.
 */
package t3.utils.docsview.fieldeditor;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.json.DocumentParseException;
class FocusLostListener extends FocusAdapter {
    final TextValueEditor tve;

    FocusLostListener(TextValueEditor tve) {
        this.tve = tve;
    }

    public void focusLost(FocusEvent e) {
        if (tve.readOnly) {
            return; // we are requested to remain in read-only mode...
        }
        try {
            tve.setValue(tve.parseValue());
        } catch (DocumentParseException pe) {
            // The flag is raised while the modal error dialog is open. A focus-lost event fired
            // meanwhile therefore returns early instead of parsing again and stacking a second
            // dialog.
            tve.setReadOnly(true);
            MessageDialogs.showError(
                    tve.getShell(),
                    "Input Parse Error",
                    "Invalid input: "+pe.getMessage()+" at line "+pe.getLine()+", col "+pe.getColumn()
            );
            tve.setReadOnly(false);
        }
    }
}
