/*
 * Scheduled task holding a list of JSON import units. It is built from a list, which is copied, or
 * from a map of version 1 whose "importUnits" maps are each rebuilt through
 * ImportUnit.create("JSONImportUnit", ...); toMap writes the same version and unit maps back. The
 * target connection is read from the first unit and feeds getConnectionIds and describe. executeAt
 * runs the units through the app window when canRun allows, and getState wraps the task in
 * JsonImportTaskType.
 */
package app.task;

import com.google.common.collect.ImmutableList;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.eldanex.actions.AppWindow;
import t3.eldanex.actions.TabManager;
import t3.f.scheduling.JobConfirmations;
import t3.f.scheduling.TaskType;
import app.utils.connman.ConnectionManager;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.export.importunit.JsonImportUnit;
import t3.utils.state.State;

public final class JsonImportTask extends Task {

    private static final int VERSION = 1;

    private final List importUnits;

    private static final String TYPE_NAME = "JSONImportTask";

    public JsonImportTask(String name, List units) {
        super(name);
        // The caller's list is copied, but getImportUnits returns this internal list itself, so
        // changes made through it affect the task.
        this.importUnits = new ArrayList<>(units);
    }

    protected JsonImportTask(Map map) {
        super(map);
        // The version must be stored as an Integer for this cast; a value other than 1 throws
        // IllegalArgumentException.
        int v = (int) map.get("version");
        if (v == VERSION) {
            List units = (List) map.get("importUnits");
            importUnits = new ArrayList<>();
            for (Map importUnit : (List<Map>) units) {
                // Each rebuilt unit must be a JsonImportUnit, or the cast throws
                // ClassCastException.
                JsonImportUnit unit = (JsonImportUnit) ImportUnit.create("JSONImportUnit", importUnit);
                importUnits.add(unit);
            }
        } else {
            throw new IllegalArgumentException("Version " + v + " is not supported.");
        }
    }

    @Override
    public TaskType getTaskType() {
        return TaskType.JSON_IMPORT;
    }

    @Override
    public List getConnectionIds() {
        // Needs at least one unit, since the id comes from the first one.
        return ImmutableList.of(getTargetConnectionId());
    }

    @Override
    public void execute() {
        TabManager.getInstance().openBulkTab(this);
    }

    @Override
    public boolean canEdit(Shell shell) {
        return JobConfirmations.confirmImportExecution(shell, importUnits.size());
    }

    @Override
    public boolean canDelete(Shell shell) {
        return JobConfirmations.confirmImportScheduling(shell, importUnits.size());
    }

    @Override
    public void executeAt(Instant nextExec) {
        // The time argument is not used; the units run through the app window only when canRun
        // allows.
        if (canRun()) {
            AppWindow.current().runExportList(importUnits);
        }
    }

    @Override
    protected Map toMap() {
        Map map = super.toMap();
        map.put("version", VERSION);
        // Each unit is written as its own map under "importUnits", the shape the map constructor
        // reads back.
        List listMaps = new ArrayList();
        for (Object unitObj : importUnits) {
            JsonImportUnit unit = (JsonImportUnit) unitObj;
            listMaps.add(unit.toMap());
        }
        map.put("importUnits", listMaps);

        return map;
    }

    public JsonImportTask copyTask() {
        return (JsonImportTask) super.copy();
    }

    public List getImportUnits() {
        return importUnits;
    }

    @Override
    public String describe() {
        StringBuilder sb = new StringBuilder();

        sb.append("Import from JSON\n\n");
        sb.append("Target Connection: ");
        MongoConnectionInfo targetConnection = ConnectionManager.getInstance().findConnection(getTargetConnectionId());
        // An id that no known connection matches gives a placeholder instead of a description.
        sb.append(targetConnection == null ? "<Connection not found>" : targetConnection.describe());
        sb.append("\n");

        // At most ten units are described: with 14 units the first 10 appear, then "And more
        // (total 14 sources)"; with exactly 10 no trailer is added.
        final int tenUnits = 10;
        for (Object f : importUnits.subList(0, Math.min(tenUnits, importUnits.size()))) {
            JsonImportUnit task = (JsonImportUnit) f;
            sb.append("\n");
            sb.append(task.describe());
        }

        if (importUnits.size() > tenUnits) {
            sb.append("\n");
            sb.append("And more (total " + importUnits.size() + " sources)");
        }
        return sb.toString();
    }

    private UUID getTargetConnectionId() {
        // With no units an error is logged and null is returned instead of an id.
        if (importUnits.isEmpty()) {
            Logger.error("No import units in JSONImportTask");
            return null;
        }

        // Only the first unit's target is consulted.
        return ((JsonImportUnit) importUnits.get(0)).getTarget().getConnectionUuid();
    }

    @Override
    public State getState() {
        return new JsonImportTaskType(this);
    }

    @Override
    public Task copy() {
        // Goes through copyTask, which casts Task's copy back to this type.
        return copyTask();
    }
}
