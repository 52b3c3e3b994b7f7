/*
 * Holds a list of Project units as a schedulable Task and runs them together through
 * ReschemaRunner.migrateAll when the scheduler triggers it and canRun allows. The units are kept
 * as a list of Project maps under "units", which toMap writes and the map constructor reads back.
 * canEdit and canDelete pass the unit count to confirmation dialogs. getState wraps the task in a
 * ReschemaStateAdapter.
 */
package app.task;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Shell;

import t3.common.license.DatedLicense;
import t3.common.license.License;
import t3.eldanex.actions.TabManager;
import t3.eldanex.reschema.Project;
import t3.eldanex.reschema.ReschemaRunner;
import t3.f.scheduling.JobConfirmations;
import t3.f.scheduling.TaskType;
import t3.utils.AppLicense;
import t3.utils.state.State;

/**
 * Task that runs Reschema units.
 */
public class SchemaObject extends Task {
    private List units;

    private static final String TYPE_NAME = "Reschema";

    public SchemaObject(Map map) {
        super(map);

        // A map without a "units" list makes the loop below throw NullPointerException.
        List unitMaps = (List) map.get("units");
        this.units = new ArrayList();

        for (Map unitMap: (List<Map>) unitMaps) {
            units.add(Project.fromMap(unitMap));
        }
    }

    public SchemaObject(String name, List units) {
        super(name);
        // The caller's list is kept as is, not copied, and getUnits hands back that same list.
        this.units = units;
    }

    public List getUnits() {
        return units;
    }

    @Override
    public void execute() {
        if (canExecute()) {
            TabManager.getInstance().openSchemaTab(this);
        }
    }

    @Override
    public boolean canEdit(Shell shell) {
        return JobConfirmations.confirmReschemaExecution(shell, units.size());
    }

    @Override
    public boolean canDelete(Shell shell) {
        return JobConfirmations.confirmReschemaScheduling(shell, units.size());
    }

    /**
     * Runs the Reschema units if the task can run.
     *
     * @param time the trigger time
     */
    @Override
    public void executeAt(Instant time) {
        if (canRun()) {
            ReschemaRunner.migrateAll(units);
        }
    }

    @Override
    public String describe() {
        return null;
    }

	@Override
    public TaskType getTaskType() {
        return TaskType.RESCHEMA;
    }

    public static boolean isLicensed() {
        License license = AppLicense.getDefaultLicense();

        // This returns false only for a DatedLicense that is a trial or expired and whose status
        // is not active. Example: an expired dated license that is still active returns true, and
        // any non-dated license returns true.
        return !((license instanceof DatedLicense
                && (license.isTrial() || license.getStatus().isExpired()))
                && !license.getStatus().isActive());
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();

        List unitMaps = new ArrayList();

        // Each unit is written as its own map, in list order, which is the form the map
        // constructor turns back into Project objects.
        for (Project unit: (List<Project>) units) {
            unitMaps.add(unit.toMap());
        }

        map.put("units", unitMaps);

        return map;
    }

    public SchemaObject getReschemaTask() {
    	return (SchemaObject) super.copy();
    }

	@Override
	public State getState() {
		return new ReschemaStateAdapter(this);
	}

	@Override
	public Task copy() {
		return getReschemaTask();
	}
}
