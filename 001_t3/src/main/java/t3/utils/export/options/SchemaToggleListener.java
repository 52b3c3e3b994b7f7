/*
 * Check-box handler for targeting a schema. It enables the schema text field to match the box and
 * either copies the field's text into schemaName or clears it to null, then refreshes the preview.
 */
package t3.utils.export.options;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SchemaToggleListener extends SelectionAdapter {
    final SqlExportOptionsPanel panel;

    SchemaToggleListener(SqlExportOptionsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        final boolean create = panel.schemaCheck.getSelection();
        panel.schemaField.setEnabled(create);

        // Enabling stores whatever text the field already holds, which may be empty.
        if (create) {
            // set schema
            panel.exportModel.getSqlFormatOptions().schemaName = panel.schemaField.getText();
        } else {
            // reset schema
            panel.exportModel.getSqlFormatOptions().schemaName = null;
        }
        panel.updatePreview();

        panel.onEdited.run();
    }
}
