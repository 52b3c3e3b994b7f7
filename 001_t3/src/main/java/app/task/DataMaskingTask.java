/*
 * Scheduled task that wraps a MaskingJob. It is built either from a name and a job or from a
 * stored map, which must carry version 1 and the job's own map under "dataMaskingJob"; toMap
 * writes the same keys back. execute opens a masking tab when canExecute allows, while executeAt
 * runs the job's included units directly when canRun allows. canEdit and canDelete both show a
 * Yes/No dialog whose text and kind come from DataMaskingUi.buildExecutionConfirmation, and they
 * return true only for Yes.
 */
package app.task;

import com.google.common.collect.ImmutableList;

import java.time.Instant;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.eldanex.actions.TabManager;
import t3.eldanex.fieldtree.MaskingJob;
import t3.f.scheduling.TaskType;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.state.State;

public class DataMaskingTask extends Task {

	private static final int VERSION = 1;

	private final MaskingJob job;

	private static final String TYPE_NAME = "DataMaskingTask";

	public DataMaskingTask(String name, MaskingJob job) {
		super(name);
		this.job = job;
	}

	protected DataMaskingTask(Map map) {
		super(map);
		Object v = map.get("version");

		// The stored version must equal the Integer 1; any other value throws
		// IllegalArgumentException.
		if (v.equals(VERSION)) {
			job = MaskingJob.fromMap(
					(Map) map.get("dataMaskingJob"));
		} else {
			throw new IllegalArgumentException("Version " + v + " is not supported");
		}
	}

	public MaskingJob getJob() {
		// Job returned is always a copy of the inner job
		return job.copy();
	}

	@Override
	protected Map toMap() {
		Map map = super.toMap();
		map.put("version", VERSION);
		map.put("dataMaskingJob", job.toMap());

		return map;
	}

	public DataMaskingTask copyTask() {
		return (DataMaskingTask) super.copy();
	}

	@Override
	public void execute() {
		if (canExecute()) {
			TabManager.getInstance().openDataMaskingTab(this);
		}
	}

	@Override
	public boolean canEdit(Shell shell) {
		Pair<String, Integer> execMessage = DataMaskingUi.buildExecutionConfirmation(job.getIncludedUnits());

		// Only index 0, the "Yes" button, yields true; the dialog kind is the second value of the
		// pair.
		return MessageDialogs.showOptionDialog(shell, "Confirm Execution", execMessage.getFirst(),
				execMessage.getSecond(), new String[]{"Yes", "No"}, 0) == 0;
	}

	@Override
	public boolean canDelete(Shell shell) {
		Pair<String, Integer> execMessage = DataMaskingUi.buildExecutionConfirmation(job.getIncludedUnits());

		// Same text as canEdit, prefixed with "When executed, ", under a scheduling title.
		return MessageDialogs.showOptionDialog(shell, "Confirm Scheduling", "When executed, " +
						execMessage.getFirst(), execMessage.getSecond(),
				new String[]{"Yes", "No"}, 0) == 0;
	}

	@Override
	public void executeAt(Instant instant) {
		// instant is ignored
		if (canRun()) {
			try {
				job.runIncludedUnits();
			} catch (Exception e) {
				// Exceptions from the run are logged and not rethrown to the caller.
				Logger.error(e, "Error when executing Data Masking");
			}
		}
	}

	@Override
	public void prepare(Shell parent) {
		// Show license restrictions
		if (DataMaskingUi.isUnrestricted()) {
			DataMaskingUi.showDocumentLimitWarning(parent);
		}
	}

	@Override
	public TaskType getTaskType() {
		return TaskType.DATA_MASKING;
	}

	@Override
	public String describe() {
		return job.describe();
	}

	@Override
	public List getConnectionIds() {
		// A single source connection id; Guava's ImmutableList.of rejects a null element.
		return ImmutableList.of(job.getSourceConnectionId());
	}

	@Override
	public State getState() {
		return new DataMaskingTaskSerializer(this);
	}

	@Override
	public Task copy() {
		// Goes through copyTask, which casts Task's copy back to this type.
		return copyTask();
	}
}
