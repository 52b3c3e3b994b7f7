/*
 * Handles the commas-between-documents checkbox on JsonExportPage, keeping it exclusive with the
 * document-array option.
 */
package t3.utils.export.options;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CommaSeparatedListener extends SelectionAdapter {
    final JsonExportPage page;
    CommaSeparatedListener (JsonExportPage page) {
        this.page = page;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {
        // Checking commas clears both the array checkbox and its setting, so the two are never on
        // together; unchecking changes only the comma setting.
        if (page.commaButton.getSelection()) {
            page.arrayButton.setSelection(false);
            page.settings.setExportAsArray(false);
        }
        page.settings.setCommasBetweenDocuments(page.commaButton.getSelection());
        page.onOptionsChanged(false);
        page.onEdited.run();
    }
}
