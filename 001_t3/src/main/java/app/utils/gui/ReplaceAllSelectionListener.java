/*
 * Replace all button handler: it does nothing while the find field is empty, and otherwise passes
 * the replacement text to the host, which does all the replacing.
 */
package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReplaceAllSelectionListener extends SelectionAdapter {
    final FindReplaceBar bar;

    ReplaceAllSelectionListener(FindReplaceBar bar) {
        this.bar = bar;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (bar.findText.getText().isEmpty()) {
            return;
        }
        bar.host.replaceAll(bar.replaceText.getText());
    }
}
