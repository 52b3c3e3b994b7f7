/*
 * Listens to one export unit's events and to changes in its current schema mapping, and turns both
 * into a page update plus a redraw of that unit's row. On a MongoSchemaMapping event the mapping
 * listener is moved from the old mapping to the unit's current one, so at most one mapping is
 * watched at a time. The row update is queued asynchronously against the table.
 */
package t3.eldanex.editors;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Table;

import t3.utils.sqlexport.ExportEvent;
import t3.utils.sqlexport.ExportUnit;
import t3.utils.sqlexport.mongomappings.MappingListener;
import t3.utils.sqlexport.mongomappings.RelationMapping;
import t3.utils.widgets.SwtHelper;

class MappingChangeListener implements Consumer<ExportEvent> {
    /**
     * The mapping currently listened to, or null before the first MongoSchemaMapping event.
     */
    private RelationMapping mapping;
    private final MappingListener mappingListener;
    final ExportUnit exportUnit;
    final MigrationToSqlTab exportPage;

    MappingChangeListener(MigrationToSqlTab exportPage, ExportUnit exportUnit) {
        this.exportPage = exportPage;
        this.exportUnit = exportUnit;
        // One lambda instance is kept so that removeListener can later match it.
        mappingListener = (mapping, events) -> { refreshAll(); };
    }

    @Override
    public void accept(ExportEvent event) {
        onEvent(event);
    }

    public void onEvent(ExportEvent event) {
        if(ExportEvent.MongoSchemaMapping.equals(event)) {
            if(mapping != null) {
                mapping.removeListener(mappingListener);
            }
            mapping = exportUnit.getSchemaMapping();
            if(mapping != null) {
                mapping.addListener(mappingListener);
            }
        }
        // Runs for every event type, not only for mapping replacement.
        refreshAll();
    }

    private void refreshAll() {
        exportPage.requestUpdate();
        refreshTable();
    }

    private void refreshTable() {
        Table table = exportPage.unitViewer.getTable();
        final ExportUnit unit = exportUnit;
        // update(unit, null) relabels only this unit's row, for all columns.
        SwtHelper.asyncExecIfAlive(table, (Runnable) () -> exportPage.unitViewer.update(unit, null));
    }
}
