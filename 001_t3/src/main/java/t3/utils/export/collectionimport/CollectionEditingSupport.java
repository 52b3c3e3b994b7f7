/*
 * Cell editor for the target collection column of JsonImportPanel. It shows the entry's collection
 * for editing and writes the edited text back only after a name check.
 */
package t3.utils.export.collectionimport;

import java.util.List;

import t3.utils.PathMatcher;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.TextCellEditingSupport;

class CollectionEditingSupport extends TextCellEditingSupport {
    final JsonImportPanel panel;

    public CollectionEditingSupport(final JsonImportPanel panel) {
        super(panel.viewer);
        this.panel = panel;
    }

    protected Object getValue(final Object element) {
        return ((JsonImportEntry) element).getCollection();
    }

    /**
     * A rejected name shows every validation error, one per line, and leaves the entry as it was.
     * An accepted name updates the entry, redraws only that row, then runs the panel's onChange.
     */
    protected void setValue(final Object element, final Object value) {
        final String spec = (String) value;
        final List errors = PathMatcher.validateCollectionName(spec);
        if (!errors.isEmpty()) {
            MessageDialogs.showError(this.panel.getShell(), "Invalid Collection Name",
                    String.join("\n", errors));
            return;
        }
        ((JsonImportEntry) element).setCollection(spec);
        this.panel.viewer.update(element, null);
        this.panel.onChange.run();
    }
}
