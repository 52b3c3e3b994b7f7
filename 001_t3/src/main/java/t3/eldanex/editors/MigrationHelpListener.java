/*
 * Help button handler for the migration page. It opens the same help topic with the licensed or
 * the unlicensed dialog variant, chosen by whether an add-on license is present.
 */
package t3.eldanex.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.AppLicense;
import t3.utils.gui.dialogs.MessageDialogs;

class MigrationHelpListener extends SelectionAdapter {
    final MigrationToSqlTab exportPage;

    MigrationHelpListener(MigrationToSqlTab exportPage) {
        this.exportPage = exportPage;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if(AppLicense.hasAddOnLicense()) {
            MessageDialogs.showLicensedHelp(exportPage.getShell(), "migrations", "sql-migration");
        }
        else {
            MessageDialogs.showUnlicensedHelp(exportPage.getShell(), "migrations", "sql-migration");
        }
    }
}
