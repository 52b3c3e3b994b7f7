/*
 * Asks the user for a target collection name in an input dialog. On OK it assigns the name to
 * every selected unit and then refreshes the units table so the new values show.
 */
package t3.eldanex.sqlmigration;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.PathMatcher;
import t3.utils.dataset.ImportUnit;

class SetTargetCollectionListener extends SelectionAdapter {
    final UnitMenuListener owner;
    
    SetTargetCollectionListener(UnitMenuListener parent) {
        this.owner = parent;
    }
    
    @Override public void widgetSelected(SelectionEvent event) {
        InputDialog dlg = new InputDialog(owner.tab.getShell(),
            "Target Collection", "Target Collection:", null,
            it -> {
                var tcs = PathMatcher.validateCollectionName(it);
                return tcs.isEmpty() ? null : String.join("\n", tcs);
            }
        );
        
        if(dlg.open() == Window.OK) {
            for(ImportUnit unit : owner.tab.owner.selectedUnits()) {
                unit.setTargetCollection(dlg.getValue());
            }
            owner.tab.owner.unitsTable.refresh();
        }
    }
}
