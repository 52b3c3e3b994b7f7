/*
 * A task that imports a folder of mongodump output through one connection. It holds the source
 * folder path and a list of BsonImportUnit entries. toMap writes the version, the connection UUID
 * when set, the folder and each unit's own map; the Map constructor reads the same keys back and
 * rebuilds each unit through ImportUnit.create. execute opens an import tab, while executeAt hands
 * the whole task to the current AppWindow when canRun allows. The edit and delete confirmations
 * are given the number of import units.
 */
package app.task;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.swt.widgets.Shell;

import t3.f.scheduling.JobConfirmations;
import t3.f.scheduling.TaskType;
import t3.eldanex.actions.AppWindow;
import t3.eldanex.actions.TabManager;
import t3.utils.export.importunit.BsonImportUnit;
import t3.utils.state.State;

public final class BSONFolderImportTask extends ConnectionBoundTask {

    /**
     * Written under the lower-case "version" key by toMap; the Map constructor throws for any
     * other stored value.
     */
    private static final int VERSION = 1;

    private static final String TYPE_NAME = "BSONFolderImportTask";

    /**
     * Starts as an empty string rather than null, so toMap writes an empty string for a task whose
     * folder was never set.
     */
    private String sourceFolder = "";

    /**
     * A raw list whose entries toMap and isValid cast to BsonImportUnit; setImportUnits refills
     * this same instance instead of replacing it.
     */
    private List importUnits = new ArrayList();

    public BSONFolderImportTask( String name ) {
        super(name);
    }

    public BSONFolderImportTask( String name, UUID connectionUUID ) {
        this( name );
        this.setConnectionUUID( connectionUUID );
    }

    /**
     * Rebuilds a task from a map produced by toMap. The version is unboxed directly, so a map
     * without "version" fails with a NullPointerException before the check. A missing
     * connectionUUID leaves the connection null, and each entry of importUnits becomes a unit
     * through ImportUnit.create with the "BSONImportUnit" kind.
     */
    protected BSONFolderImportTask( Map doc ) {
        super( doc );

        int version = (Integer)doc.get( "version" );
        if (version == VERSION) {

            String connUuidStr = (String)doc.get("connectionUUID");
            UUID connUuid = (connUuidStr == null)  ?  null  :  UUID.fromString( connUuidStr );

            this.setConnectionUUID( connUuid );
            this.sourceFolder = (String)doc.get("sourceFolder");

            List doclist = (List)doc.get("importUnits");
            List importUnitlist = new ArrayList();
            for ( Object o : doclist ) {
                BsonImportUnit unit = (BsonImportUnit)ImportUnit.create( "BSONImportUnit", (Map)o );
                importUnitlist.add( unit );
            }

            this.setImportUnits( importUnitlist );

        } else {
            throw new IllegalArgumentException("Version " + version + " is not supported.");
        }
    }

    public TaskType getTaskType() {
        return TaskType.BSON_FOLDER_IMPORT;
    }

    public void execute() {
        TabManager tm = TabManager.getInstance();

        tm.openImportTab( this );
    }

    public boolean canEdit( Shell shell ) {
        return JobConfirmations.confirmImportExecution( shell, this.importUnits.size() );
    }

    public boolean canDelete( Shell shell ) {
        return JobConfirmations.confirmImportScheduling( shell, this.importUnits.size() );
    }

    /**
     * Does nothing when canRun is false; otherwise the task itself, not a single unit, goes to
     * AppWindow.runConnectionTask.
     */
    @Override
    public void executeAt( Instant nextRun ) {
        if (this.canRun()) {
            final AppWindow aw = AppWindow.current();
            aw.runConnectionTask( this );
        }
    }

    public String describe() {
        return null;
    }

    /**
     * Clears, then copies, so the caller keeps no link to the stored list; passing the list
     * returned by getImportUnits empties it, because it is the same instance and is cleared before
     * the copy.
     */
    public void setImportUnits( Collection importUnits ) {
        this.importUnits.clear();
        this.importUnits.addAll( importUnits );
    }

    /**
     * Returns the live list, so changes made by callers show up in toMap and isValid.
     */
    public List getImportUnits() {
        return this.importUnits;
    }

    public String getTitle() {
        return "Import mongodump folder";
    }

    /**
     * connectionUUID is written only when set, and the Map constructor reads its absence back as
     * null; units are stored in list order as their own maps.
     */
    public Map toMap() {
        Map doc = super.toMap();
        doc.put( "version", VERSION );
        if (this.getConnectionUUID() != null) {
            doc.put( "connectionUUID", this.getConnectionUUID().toString() );
        }
        doc.put( "sourceFolder", this.sourceFolder );

        List doclist = new ArrayList();
        for ( BsonImportUnit unit : (List<BsonImportUnit>)this.importUnits ) {
            doclist.add( unit.toMap() );
        }
        doc.put( "importUnits", doclist );

        return doc;
    }


    /**
     * The cast assumes super.copy yields a BSONFolderImportTask; copy delegates here to return
     * that typed duplicate.
     */
    public BSONFolderImportTask getTypedSelf() {
        BSONFolderImportTask dup = (BSONFolderImportTask)super.copy();

        return dup;
    }


    /**
     * An empty unit list is invalid; otherwise only the first unit's options decide, so with three
     * units only index 0 is checked.
     */
    public boolean isValid() {

        if ( this.importUnits.isEmpty() )
            return false;

        BsonImportUnit unit = (BsonImportUnit)this.importUnits.get(0);

        return unit.getOptions().isValid();

    }

    public String getSourceFolder() {
        return this.sourceFolder;
    }

    public void setSourceFolder( String val ) {
        this.sourceFolder = val;
    }

    @Override
    public State getState() {
        return new BSONFolderImportTaskType(this);
    }

    @Override
    public Task copy() {
        return this.getTypedSelf();
    }
}
