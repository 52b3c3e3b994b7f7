/*
 * Selection handler that asks the tab's owner to open the mappings whenever the widget it is
 * attached to is selected.
 */
package t3.eldanex.sqlmigration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenMappingsListener extends SelectionAdapter {
    final MainTab tab;
    final MigrationFromSqlTab outerTab;
    
    OpenMappingsListener(MainTab tab, MigrationFromSqlTab outerTab) {
        this.tab = tab;
        this.outerTab = outerTab;
    }
    
    @Override public void widgetSelected(SelectionEvent event) {
        tab.owner.openMappings();
    }
}
