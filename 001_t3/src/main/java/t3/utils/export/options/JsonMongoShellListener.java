/*
 * Switches the JSON format to mongo shell whenever its radio fires a selection event, then
 * refreshes the page.
 */
package t3.utils.export.options;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.export.ExportFormat;

class JsonMongoShellListener extends SelectionAdapter {
    final JsonExportPage  page;
    JsonMongoShellListener (JsonExportPage page) {
        this.page = page;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {
        page.settings.setJsonFormat(ExportFormat.JSON_MONGO_SHELL);
        // Mirrors JsonMongoExportListener: the mongoexport radio is set to the inverse of the
        // shell radio, because SWT only groups radios that share a parent.
        page.mongoexportButton.setSelection(
            !page.shellButton.getSelection()
        );
        page.onOptionsChanged(false);
        page.onEdited.run();
    }
}
