/*
 * A task that imports CSV data into one target connection, wrapping a single CsvImportUnit held in
 * a final field. toMap stores the unit under "csvImportUnit" with the "VERSION" key, and the Map
 * constructor reads both back, throwing on any other version. Only the unit's target connection is
 * reported. Confirmations count one unit; execute opens a script tab, and executeAt passes the
 * unit to the current AppWindow when canRun allows.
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
import t3.utils.export.importunit.CsvImportUnit;
import t3.utils.state.State;

public final class CsvImportTask extends Task {

    private static final int VERSION = 1;

    private static final String TYPE_NAME = "CSVImportTask";

    private final CsvImportUnit csvImportUnit;

    public CsvImportTask( String name, CsvImportUnit csvImportUnit ) {
        super( name );
        this.csvImportUnit = csvImportUnit;
    }

    /**
     * The final unit field is assigned only when the version matches; any other version throws, so
     * no half-built task is returned.
     */
    protected CsvImportTask( Map doc ) {
        super( doc );

        int version = (Integer)doc.get( "VERSION" );
        if (version == VERSION) {

            this.csvImportUnit = (CsvImportUnit)ImportUnit.create( "CSVImportUnit", (Map)doc.get("csvImportUnit") );

        } else {
            throw new IllegalArgumentException("Version " + version + " is not supported.");
        }
    }

    public TaskType getTaskType() {
        return TaskType.CSV_IMPORT;
    }

    public CsvImportUnit getCsvImportUnit() {
        return this.csvImportUnit;
    }

    /**
     * Reports just the target connection; a null id there makes ImmutableList.of throw.
     */
    @Override
    public List getConnectionIds() {
        final List ids = ImmutableList.of( this.csvImportUnit.getTarget().getConnectionUuid() );
        return ids;
    }

    @Override
    public void execute() {
        TabManager tm = TabManager.getInstance();

        tm.openScriptTab( this );
    }

    @Override
    public boolean canEdit( Shell shell ) {
        return JobConfirmations.confirmImportExecution( shell, 1 );
    }

    @Override
    public boolean canDelete( Shell shell ) {
        return JobConfirmations.confirmImportScheduling( shell, 1 );
    }

    @Override
    public void executeAt( Instant nextRun ) {
        if (this.canRun()) {
            final AppWindow aw = AppWindow.current();
            aw.runCsvImport( this.csvImportUnit );
        }
    }

    @Override
    protected Map toMap() {
        Map doc = super.toMap();
        doc.put( "VERSION", VERSION );
        doc.put( "csvImportUnit", this.csvImportUnit.toMap() );

        return doc;
    }

    /**
     * The cast assumes super.copy yields a CsvImportTask; copy returns this typed duplicate.
     */
    public CsvImportTask getTypedSelf() {
        CsvImportTask dup = (CsvImportTask)super.copy();
        return dup;
    }

    @Override
    public String describe() {
        return "Import from CSV" + "\n\n" + this.csvImportUnit.describe();
    }

    @Override
    public State getState() {
        return new CsvImportTaskType(this);
    }

    @Override
    public Task copy() {
        return this.getTypedSelf();
    }
}
