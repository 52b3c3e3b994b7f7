/*
 * Edits an import unit's target collection in a table cell: getValue shows the stored name as
 * display text, and setValue checks the entered name against the collection-name rules before
 * storing it.
 */
package t3.eldanex.sqlmigration;

import java.util.List;

import org.eclipse.jface.viewers.TableViewer;

import t3.utils.PathMatcher;
import t3.utils.TextUtils;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.dataset.ImportUnit;
import t3.utils.widgets.TextCellEditingSupport;

class CollectionNameEditingSupport extends TextCellEditingSupport {

    final MigrationFromSqlTab dialog;
    final MainTab tab;

    CollectionNameEditingSupport(MainTab tab, TableViewer viewer, MigrationFromSqlTab dialog) {
        super(viewer);
        this.tab = tab;
        this.dialog = dialog;
    }

    @Override
    protected Object getValue(Object element) {
        ImportUnit unit = (ImportUnit) element;
        return TextUtils.toDisplayText(unit.getTargetCollection());
    }

    @Override
    protected void setValue(Object element, Object value) {
        String name = (String) value;

        List problems = PathMatcher.validateCollectionName(name);
        // Any reported problem cancels the edit with an error dialog that lists one problem per
        // line, and the unit keeps its old collection name.
        if (!problems.isEmpty()) {
            MessageDialogs.showError(
                tab.owner.getShell(),
                "Invalid Collection Name",
                String.join("\n", problems)
            );
            return;
        }

        ImportUnit unit = (ImportUnit) element;
        unit.setTargetCollection(name);
        // The table and the owner's title are refreshed only after a valid name has been stored.
        tab.owner.unitsTable.refresh();
        tab.owner.refreshTitle();
    }
}
