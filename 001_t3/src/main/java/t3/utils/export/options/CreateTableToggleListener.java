/*
 * Handler for the SQL panel's CREATE TABLE check box. The drop-table and auto-increment options
 * depend on it, so it rewrites all three model flags and enables or disables the two dependent
 * boxes. It then refreshes the preview and signals an edit.
 */
package t3.utils.export.options;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CreateTableToggleListener extends SelectionAdapter {
    final SqlExportOptionsPanel panel;

    CreateTableToggleListener(SqlExportOptionsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        final boolean create = panel.createTableCheck.getSelection();
        panel.exportModel.getSqlFormatOptions().useCreateTableStmt = create;
        if (!create) {
            // reset options
            panel.exportModel.getSqlFormatOptions().useDropTableStmt = false;
            panel.exportModel.getSqlFormatOptions().useAutoPrimaryKey = false;
        } else {
            // When the option is turned back on, the flags are restored from the dependent boxes,
            // which keep their checked state while disabled.
            panel.exportModel.getSqlFormatOptions().useDropTableStmt = panel.dropTableCheck.getSelection();
            panel.exportModel.getSqlFormatOptions().useAutoPrimaryKey = panel.autoIncrementCheck.getSelection();
        }

        panel.dropTableCheck.setEnabled(create);
        panel.autoIncrementCheck.setEnabled(create);

        panel.updatePreview();
        panel.onEdited.run();
    }
}
