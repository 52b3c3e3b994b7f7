/*
 * A task that imports into one collection from another, wrapping a single CollectionImportUnit.
 * toMap stores the unit's map with an upper-case "VERSION" key, and the Map constructor restores
 * the unit through ImportUnit.create, throwing on any other version. Both the unit's target and
 * source connections are reported as the task's connections. Confirmations always count one unit.
 * execute opens a tab; executeAt runs the import through the current AppWindow when canRun allows.
 */
package app.task;

import com.google.common.collect.ImmutableList;

import java.time.Instant;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Shell;

import t3.f.scheduling.JobConfirmations;
import t3.f.scheduling.TaskType;
import t3.eldanex.actions.AppWindow;
import t3.eldanex.actions.TabManager;
import t3.utils.export.importunit.CollectionImportUnit;
import t3.utils.state.State;

public final class CollectionImportTask extends Task {

    private static final int VERSION = 1;

    private static final String TYPE_NAME = "CollectionImportTask";

    private CollectionImportUnit collectionImportUnit;

    public CollectionImportTask( String name, CollectionImportUnit collectionImportUnit ) {
        super( name );
        this.collectionImportUnit = collectionImportUnit;
    }

    /**
     * Expects a map written by toMap; the key is "VERSION" in upper case, unlike the BSON folder
     * task, and a missing key fails when unboxed.
     */
    protected CollectionImportTask( Map doc ) {
        super( doc );

        int version = (Integer)doc.get( "VERSION" );
        if (version == VERSION) {

            this.collectionImportUnit = (CollectionImportUnit)ImportUnit.create("CollectionImportUnit", (Map)doc.get("collectionImportUnit"));

        } else {
            throw new IllegalArgumentException("Version " + version + " is not supported.");
        }
    }


    public TaskType getTaskType() {
        return TaskType.COLLECTION_IMPORT;
    }

    public CollectionImportUnit getCollectionImportUnit() {
        return this.collectionImportUnit;
    }

    /**
     * Lists the target connection first, then the source; ImmutableList.of rejects null elements,
     * so a missing id on either side makes this throw.
     */
    @Override
    public List getConnectionIds() {
        final List ids = ImmutableList.of( this.collectionImportUnit.getTarget().getConnectionUuid(), this.collectionImportUnit.getSource().getConnectionId() );
        return ids;
    }

    @Override
    public void execute() {
        TabManager tm = TabManager.getInstance();

        tm.openExportTab( this );
    }

    @Override
    public boolean canEdit( Shell shell ) {

        return JobConfirmations.confirmImportExecution( shell, 1 );
    }

    @Override
    public boolean canDelete( Shell shell ) {
        return JobConfirmations.confirmImportScheduling( shell, 1 );
    }

    /**
     * Only the wrapped unit, not the task, is passed to the window, and nothing happens when
     * canRun is false.
     */
    @Override
    public void executeAt( Instant nextRun ) {

        if (this.canRun()) {
            final AppWindow aw = AppWindow.current();
            aw.runCollectionImport( this.collectionImportUnit );
        }
    }


    @Override
    protected Map toMap() {
        Map doc = super.toMap();
        doc.put( "VERSION", VERSION );
        doc.put( "collectionImportUnit", this.collectionImportUnit.toMap() );

        return doc;
    }

    /**
     * The cast assumes super.copy yields a CollectionImportTask; copy returns this typed
     * duplicate.
     */
    public CollectionImportTask getTypedSelf() {
        CollectionImportTask dup = (CollectionImportTask)super.copy();
        return dup;
    }

    @Override
    public String describe() {
        return "Import from Another Collection" + "\n\n" + this.collectionImportUnit.describe();
    }


    @Override
    public State getState() {
        return new CollectionImportTaskType(this);
    }

    @Override
    public Task copy() {
        return this.getTypedSelf();
    }

}
