/*
 * Opens help for the SQL migration topic, choosing the add-on help when an add-on license is
 * present and the standard help otherwise; both calls get the owner's shell and the same topic
 * keys.
 */
package t3.eldanex.sqlmigration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.AppLicense;
import t3.utils.gui.dialogs.MessageDialogs;

class MigrationHelpListener extends SelectionAdapter {

    final MigrationFromSqlTab owner;

    MigrationHelpListener(MigrationFromSqlTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        if (AppLicense.hasAddOnLicense()) {
            MessageDialogs.showAddOnHelp(
                owner.getShell(),
                "migrations", "sql-migration"
            );
        } else {
            MessageDialogs.showHelp(
                owner.getShell(),
                "migrations", "sql-migration"
            );
        }
    }
}
