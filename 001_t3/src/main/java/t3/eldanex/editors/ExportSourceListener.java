/*
 * Connects the target connection panel to the migration page. A source change reloads the job from
 * the repository, and a target change closes the SQL session. Both then re-choose the target
 * column's editing support.
 */
package t3.eldanex.editors;

import t3.utils.export.target.TargetConnectionListener;

class ExportSourceListener implements TargetConnectionListener {
    final MigrationToSqlTab exportPage;
    final ExportMainTab mainTab;

    ExportSourceListener(ExportMainTab mainTab, MigrationToSqlTab exportPage) {
        this.mainTab = mainTab;
        this.exportPage = exportPage;
    }

    @Override
    public void onSourceChanged() {
        mainTab.exportPage.loadFromRepository();
        // This must follow the reload, because the choice reads the job's target settings.
        mainTab.updateTargetEditing();
    }

    @Override
    public void onTargetChanged() {
        mainTab.exportPage.closeSession(true);
        // The editing choice depends on whether a SQL session exists, so it is redone after the
        // session is closed.
        mainTab.updateTargetEditing();
    }
}
