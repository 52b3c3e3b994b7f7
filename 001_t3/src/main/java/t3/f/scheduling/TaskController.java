/*
 * Validates, saves and runs a task configuration through callbacks supplied by
 * TaskControllerBuilder. Each save or run starts with checkErrors, which consults the enabled
 * check and the error function for the action and shows any errors in one dialog. run and
 * runSelection end in the onExecute callbacks, while executeAll and executeSelection obtain a Task
 * and submit it to Server 3T, first creating it on the server location when no name is set.
 * taskName is the only mutable state: a successful saveTaskTo sets it, which moves later saves and
 * executions to the named path.
 */
package t3.f.scheduling;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.eldanex.actions.AppWindow;
import app.task.Task;
import app.task.TaskManager;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.online.client.OnlineClient;
import t3.utils.online.runningTasks.ExecuteTaskResponseBase;
import t3.utils.online.runningTasks.ExecuteTasksRequestFactory;
import t3.utils.progress.BackgroundOp;
import t3.utils.progress.TaskOption;

public final class TaskController {
    private String taskName;
    private final Supplier enabledCheck;
    private final Function saveErrors;
    private final Function executeErrors;
    private final Shell parentShell;
    private final Function taskLookup;
    private final Function selectionTaskLookup;
    private final Consumer onSaved;
    private final Runnable onExecute;
    private final Runnable onExecuteSelection;
    private final Supplier saveCheck;
    private final Function runCheck;
    private final Function runScopeCheck;

    /**
     * Argument order differs from field order: the second Supplier is saveCheck, the Functions run
     * saveErrors, executeErrors, runCheck, runScopeCheck, and after the shell come taskLookup then
     * selectionTaskLookup; TaskControllerBuilder.build passes them in exactly this order.
     */
    TaskController(String str, Supplier supplier, Function function, Supplier supplier2, Function function2, Function function3, Function function4, Shell shell, Function function5, Function function6, Consumer consumer, Runnable runnable, Runnable runnable2) {
        this.taskName = str;
        this.enabledCheck = supplier;
        this.saveErrors = function;
        this.saveCheck = supplier2;
        this.executeErrors = function2;
        this.runCheck = function3;
        this.runScopeCheck = function4;
        this.parentShell = shell;
        this.taskLookup = function5;
        this.selectionTaskLookup = function6;
        this.onSaved = consumer;
        this.onExecute = runnable;
        this.onExecuteSelection = runnable2;
    }

    /**
     * A false enabled check returns false with no dialog. Otherwise the error strings for the
     * action and scope are gathered; none means true, and any means one error dialog listing them
     * one per line, e.g. SAVE with errors [a, b] shows "Failed to save" with a and b on separate
     * lines and returns false.
     */
    public boolean checkErrors(TaskAction taskAction, TaskScope taskScope) {
        if (!((Boolean) this.enabledCheck.get()).booleanValue()) {
            return false;
        }
        ArrayList arrayList = new ArrayList();
        if (taskAction.equals(TaskAction.SAVE)) {
            arrayList.addAll((Collection) this.saveErrors.apply(taskScope));
        } else {
            arrayList.addAll((Collection) this.executeErrors.apply(taskScope));
        }
        if (arrayList.isEmpty()) {
            return true;
        }
        MessageDialogs.showError(this.parentShell, "Failed to " + taskAction.string, "You must correct the following issues before proceeding:\n\n" + String.join("\n", arrayList));
        return false;
    }

    /**
     * runCheck is only asked after checkErrors passes, so it never sees a configuration with
     * errors; both must hold before onExecute runs.
     */
    public void run() {
        if (checkErrors(TaskAction.EXECUTE, TaskScope.ALL) && ((Boolean) this.runCheck.apply(TaskScope.ALL)).booleanValue()) {
            this.onExecute.run();
        }
    }

    public void runSelection() {
        if (checkErrors(TaskAction.EXECUTE, TaskScope.SELECTION) && ((Boolean) this.runCheck.apply(TaskScope.SELECTION)).booleanValue()) {
            this.onExecuteSelection.run();
        }
    }

    /**
     * Uses runScopeCheck rather than runCheck. With no task name the task is first created on the
     * server location by saveTaskTo, which returns null when its own SAVE check fails; with a
     * name, taskLookup builds it. executeTask then receives either result.
     */
    public void executeAll() {
        if (!checkErrors(TaskAction.EXECUTE, TaskScope.ALL) || !((Boolean) this.runScopeCheck.apply(TaskScope.ALL)).booleanValue()) {
            return;
        }
        executeTask(Strings.isNullOrEmpty(this.taskName) ? saveTaskTo(this.parentShell, TaskScope.ALL, TaskLocation.SERVER) : (Task) this.taskLookup.apply(this.taskName));
    }

    /**
     * Same flow as executeAll for the selection scope, building the task with selectionTaskLookup
     * or a selection-scoped save.
     */
    public void executeSelection() {
        if (!checkErrors(TaskAction.EXECUTE, TaskScope.SELECTION) || !((Boolean) this.runScopeCheck.apply(TaskScope.SELECTION)).booleanValue()) {
            return;
        }
        executeTask(Strings.isNullOrEmpty(this.taskName) ? saveTaskTo(this.parentShell, TaskScope.SELECTION, TaskLocation.SERVER) : (Task) this.selectionTaskLookup.apply(this.taskName));
    }

    /**
     * A null task ends quietly. A task that cannot run shows its problems as one warning only when
     * it lists some, and otherwise also returns without a dialog.
     */
    private void executeTask(Task task) {
        if (task == null) {
            return;
        }
        if (!task.canRun()) {
            List problems = task.getProblems();
            if (!problems.isEmpty()) {
                MessageDialogs.showWarning(this.parentShell, String.format("Operation '%s' cannot be executed", task.getName()), String.join("\n\n", problems) + "\n\nYou can still edit the operation to fix the problem(s) above.");
                return;
            }
            return;
        }
        // prepare runs before prepareTasks; an ExecutionAbortedException from prepareTasks ends
        // the run with a log line and no dialog.
        task.prepare(this.parentShell);
        ArrayList arrayList;
        try {
            arrayList = new ArrayList(TaskExecutor.prepareTasks(task, this.parentShell));
        } catch (ExecutionAbortedException e) {
            Logger.info("Could not fill in connection info for operation '" + task.getName() + "', skipping.");
            return;
        }
        // Submit the task to Server 3T; the returned execution ID is used to track the run
        String executionId;
        try {
            // Any exception thrown in this block, from the request or the information dialog, goes
            // to the catch below, which shows the cause and stops before a background op is made.
            executionId = ((ExecuteTaskResponseBase) OnlineClient.createDefault().execute(new ExecuteTasksRequestFactory(task, arrayList))).getExecutionId();
            MessageDialogs.showInformation(this.parentShell, "Task will be executed on Server 3T", "The task '" + task.getName() + "' has been accepted for immediate execution on the configured Server 3T instance.");
        } catch (Exception e) {
            Logger.debug(e);
            MessageDialogs.showErrorWithCause(this.parentShell, "Task could not be executed on Server 3T", "Failed to execute the task '" + task.getName() + "' on the configured Server 3T instance.", e);
            return;
        }
        // Reached only after the server accepted the task: the background op shows the task type
        // and execution ID, is registered under that ID with the running tasks, and the Server 3T
        // tab opens.
        BackgroundOp backgroundOp = AppWindow.current().getOpController().newBuilder().title("Server task: " + task.getName()).options(new TaskOption[]{TaskOption.ADD_PROGRESS_AT_END, TaskOption.NO_DONE_MESSAGE_IN_DESCRIPTION}).details(new String[]{"Task type: " + task.getTaskType().getDescription(), "Execution ID: " + executionId}).build();
        AppWindow.current().getController().getRunningTasks().register(executionId, backgroundOp);
        AppWindow.current().openServer3TTabAndStop();
    }

    /**
     * Needs both the SAVE error check and saveCheck. An unnamed task goes to saveTaskTo as a new
     * local task; a named one is rebuilt by taskLookup and saved with onSaved on success or an
     * error dialog on failure.
     */
    public void saveTask(Shell shell) {
        if (!checkErrors(TaskAction.SAVE, TaskScope.ALL) || !((Boolean) this.saveCheck.get()).booleanValue()) {
            return;
        }
        AppWindow.current().openStoredFunctions(shell);
        if (Strings.isNullOrEmpty(this.taskName)) {
            saveTaskTo(shell, TaskScope.ALL, TaskLocation.LOCAL);
            return;
        }
        Task task = (Task) this.taskLookup.apply(this.taskName);
        // Keep the schedule of the already stored task with the same name
        ((List<Task>) TaskManager.getInstance().getTasks()).stream().filter(task2 -> {
            return task2.getName().equals(this.taskName);
        }).findFirst().ifPresent(task3 -> {
            // If no stored task has this name, the rebuilt task keeps whatever schedule taskLookup
            // gave it.
            task.setSchedule(task3.getSchedule());
        });
        TaskManager.getInstance().saveTask(task, () -> {
            this.onSaved.accept(task);
        }, exc -> {
            MessageDialogs.showErrorWithCause(shell, "Failed to Save Task", "The task was not saved.", (Throwable) exc);
        });
    }

    /**
     * Returns null when the SAVE check fails for this scope; saveCheck is not consulted here.
     * Otherwise returns what createTask returns, with the scope picking selectionTaskLookup or
     * taskLookup. On success taskName is set, so later saveTask and execute calls take the named
     * path; with z true, OK on the TaskSavedDialog opens the task in the Tasks tab.
     */
    public Task saveTaskTo(Shell shell, boolean z, TaskScope taskScope, TaskLocation taskLocation) {
        if (!checkErrors(TaskAction.SAVE, taskScope)) {
            return null;
        }
        AppWindow.current().openStoredFunctions(this.parentShell);
        return TaskManager.getInstance().createTask(shell, taskScope, taskLocation, taskScope == TaskScope.SELECTION ? this.selectionTaskLookup : this.taskLookup, (Consumer<Task>) task -> {
            this.taskName = task.getName();
            this.onSaved.accept(task);
            if (z && new TaskSavedDialog(this.parentShell).open() == Window.OK) {
                AppWindow.current().openTasksTab().showTask(task);
            }
        }, exc -> {
            MessageDialogs.showErrorWithCause(this.parentShell, "Failed to Save Task", "The task was not saved.", (Throwable) exc);
        });
    }

    /**
     * Shows the TaskSavedDialog prompt after a successful save.
     */
    public Task saveTaskTo(Shell shell, TaskScope taskScope, TaskLocation taskLocation) {
        return saveTaskTo(shell, true, taskScope, taskLocation);
    }

    public String getTaskName() {
        return this.taskName;
    }

    public void setTaskName(String str) {
        this.taskName = str;
    }
}
