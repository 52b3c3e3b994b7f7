/*
 * Switches the JSON format to mongoexport whenever its radio fires a selection event, then
 * refreshes the page.
 */
package t3.utils.export.options;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.export.ExportFormat;

class JsonMongoExportListener extends SelectionAdapter {
    final JsonExportPage page;
    JsonMongoExportListener(JsonExportPage page) {
        this.page = page;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {
        page.settings.setJsonFormat(ExportFormat.JSON_MONGOEXPORT);
        // The radios sit in separate composites, so SWT doesn't group them; the shell radio is set
        // by hand to the opposite of this radio's state.
        page.shellButton.setSelection(
            !page.mongoexportButton.getSelection()
        );
        page.onOptionsChanged(false);
        page.onEdited.run();
    }
}
