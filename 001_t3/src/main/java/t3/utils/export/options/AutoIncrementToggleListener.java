/*
 * Check-box handler for the SQL panel's auto-increment option. It copies the box state into the
 * model's useAutoPrimaryKey flag, then refreshes the preview and runs the panel's onEdited
 * callback.
 */
package t3.utils.export.options;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AutoIncrementToggleListener extends SelectionAdapter {
    final SqlExportOptionsPanel panel;

    AutoIncrementToggleListener(SqlExportOptionsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.exportModel.getSqlFormatOptions().useAutoPrimaryKey = panel.autoIncrementCheck.getSelection();
        panel.updatePreview();

        panel.onEdited.run();
    }
}
