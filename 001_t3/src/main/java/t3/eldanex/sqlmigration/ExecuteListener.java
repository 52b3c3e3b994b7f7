/*
 * Selection listener that starts a run of the owner's job editor whenever its widget is selected.
 */
package t3.eldanex.sqlmigration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExecuteListener extends SelectionAdapter {

    final MigrationFromSqlTab owner;

    ExecuteListener(MigrationFromSqlTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.jobEditor.run();
    }
}
