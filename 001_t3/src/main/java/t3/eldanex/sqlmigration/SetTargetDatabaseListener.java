/*
 * Context-menu action that asks for one database name and applies it to every selected import
 * unit. The input dialog checks the text with the same database-name rules as the table cell
 * editor, so a name with problems cannot be confirmed.
 */
package t3.eldanex.sqlmigration;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.PathMatcher;
import t3.utils.dataset.ImportUnit;

class SetTargetDatabaseListener extends SelectionAdapter {

    final UnitMenuListener menuListener;

    SetTargetDatabaseListener(UnitMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        InputDialog dialog = new InputDialog(
            menuListener.tab.getShell(),
            "Target Database",
            "Target Database:",
            null,
            text -> {
                List problems = PathMatcher.validateDatabaseName(text);
                // Returning null tells InputDialog the text is valid; a message disables OK and is
                // shown to the user.
                return problems.isEmpty() ? null : String.join("\n", problems);
            }
        );
        if (dialog.open() != Dialog.OK) {
            return;
        }

        // The selection is read after the dialog closes, so the name goes to the units selected at
        // that moment.
        List<ImportUnit> selection = menuListener.tab.owner.selectedUnits();
        for (ImportUnit unit : selection) {
            unit.setTargetDatabase(dialog.getValue());
        }
        menuListener.tab.owner.unitsTable.refresh();
    }
}
