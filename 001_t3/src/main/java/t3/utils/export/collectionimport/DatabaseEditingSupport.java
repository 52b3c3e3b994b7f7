/*
 * Cell editor for the target database column of JsonImportPanel. It shows the entry's database for
 * editing and writes the edited text back only after a name check.
 */
package t3.utils.export.collectionimport;

import java.util.List;

import t3.utils.PathMatcher;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.TextCellEditingSupport;

class DatabaseEditingSupport extends TextCellEditingSupport {

    final JsonImportPanel panel;

    public DatabaseEditingSupport(final JsonImportPanel panel) {
        super(panel.viewer);
        this.panel = panel;
    }

    protected Object getValue(final Object element) {
        return ((JsonImportEntry) element).getDatabase();
    }

    /**
     * A rejected name shows every validation error, one per line, and leaves the entry as it was.
     * An accepted name updates the entry, redraws only that row, then runs the panel's onChange.
     */
    protected void setValue(final Object element, final Object value) {
        final String spec = (String) value;
        final List errors = PathMatcher.validateDatabaseName(spec);
        if (!errors.isEmpty()) {
            MessageDialogs.showError(this.panel.getShell(), "Invalid Database Name",
                    String.join("\n", errors));
            return;
        }
        ((JsonImportEntry) element).setDatabase(spec);
        this.panel.viewer.update(element, null);
        this.panel.onChange.run();
    }
}
