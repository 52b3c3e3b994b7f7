/*
 * Selection handler for the SQL format combo. It maps the chosen index to an export format and
 * stores it in the model. It then pushes the format to the mapping editor, the table-name field
 * and the preview.
 */
package t3.utils.export.options;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;

import app.veltavio.SqlFormat;

class SqlFormatSelectionListener extends SelectionAdapter {
    final Combo formatCombo;
    final SqlExportOptionsPanel panel;

    SqlFormatSelectionListener(SqlExportOptionsPanel panel, Combo format) {
        this.panel = panel;
        this.formatCombo = format;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        final int index = formatCombo.getSelectionIndex();
        // Clamps the index into range: with three formats, -1 (no selection) becomes 0 and 5
        // becomes 2.
        final SqlFormat sqlFormat = SqlFormat.availableExportFormats().get(Math.max( 0, Math.min(SqlFormat.availableExportFormats().size() - 1, index)));
        panel.exportModel.getSqlFormatOptions().sqlFormat = sqlFormat;
        panel.mappingEditor.setSqlFormat(sqlFormat);
        panel.updateTableNameText();
        panel.updatePreview();
        panel.onEdited.run();
    }
}
