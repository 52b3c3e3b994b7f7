/*
 * Selection listener that shows the owner's tutorial and then brings the tutorial tab to the front
 * of the owner's tab folder.
 */
package t3.eldanex.sqlmigration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowTutorialListener extends SelectionAdapter {

    final MigrationFromSqlTab owner;

    ShowTutorialListener(MigrationFromSqlTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.showTutorial();
        owner.tabFolder.setSelection(owner.tutorialTab);
    }
}
