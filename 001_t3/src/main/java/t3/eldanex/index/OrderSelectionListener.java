/*
 * Sets the model's default language from the language combo: entry 0 clears it to null, and any
 * other entry stores the combo text in lower case, for example English as english.
 */
package t3.eldanex.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OrderSelectionListener extends SelectionAdapter {

    final IndexEditorTab panel;

    OrderSelectionListener(IndexEditorTab panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (panel.languageCombo.getSelectionIndex() == 0) {
            panel.model.setDefaultLanguage(null);
        } else {
            panel.model.setDefaultLanguage(panel.languageCombo
                    .getText().toLowerCase());
        }
    }
}
