/*
 * Context-menu action that asks for one collection name and sets it as the target collection of
 * every selected row.
 */
package t3.utils.export.collectionimport;

import java.util.List;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;
import org.pmw.tinylog.Logger;

import t3.utils.PathMatcher;

class SetCollectionListener extends SelectionAdapter {

    final JsonImportPanel panel;

    SetCollectionListener(final JsonImportPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        // The validator returns null when the name has no errors, which lets the dialog accept it.
        // Otherwise it returns the errors joined one per line, which the dialog shows while OK
        // stays disabled. The null initial value makes the field start empty.
        final InputDialog dialog = new InputDialog(this.panel.getShell(), "Target Collection",
                "Target Collection:", null, text -> {
                    final List errors = PathMatcher.validateCollectionName(text);
                    if (errors.isEmpty()) {
                        return null;
                    }
                    return String.join("\n", errors);
                });
        // On cancel nothing changes.
        if (dialog.open() == Window.OK) {
            // On OK the same name goes to every selected row, and rows whose data is not a
            // JsonImportEntry are logged and skipped. The whole viewer is then refreshed, but
            // onChange is not run on this path.
            final TableItem[] selection = this.panel.table.getSelection();
            for (final TableItem item : selection) {
                final Object data = item.getData();
                if (!(data instanceof JsonImportEntry)) {
                    Logger.warn(
                            "data of selected TableItem is not an instance of JSONImportTableEntry\ndata: %s\tdata class: %s",
                            data, data.getClass());
                } else {
                    ((JsonImportEntry) data).setCollection(dialog.getValue());
                }
            }
            this.panel.viewer.refresh();
        }
    }
}
