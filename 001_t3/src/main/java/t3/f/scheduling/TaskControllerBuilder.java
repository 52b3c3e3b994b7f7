/*
 * Gathers the callbacks and settings for a TaskController and hands them to its constructor in
 * build. The checks default to lambdas returning true and onExecuteSelection to a no-op, while
 * taskName, both error functions, the shell, taskLookup, onSaved and onExecute start null and
 * selectionTaskLookup is explicitly null. Each with method overwrites one field and returns the
 * same builder for chaining.
 */
package t3.f.scheduling;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Shell;

public class TaskControllerBuilder {
    private String taskName;
    private Supplier enabledCheck = () -> {
        return true;
    };
    /**
     * No default: checkErrors applies the error function for whichever action it checks, so the
     * function for each action used must be set.
     */
    private Function saveErrors;
    private Supplier saveCheck = () -> {
        return true;
    };
    private Function executeErrors;
    private Shell parentShell;
    private Function taskLookup;
    private Function selectionTaskLookup = null;
    private Consumer onSaved;
    private Runnable onExecute;
    private Runnable onExecuteSelection = () -> {
    };
    private Function runCheck = taskScope -> {
        return true;
    };
    private Function runScopeCheck = taskScope -> {
        return true;
    };

    public TaskControllerBuilder withTaskName(String str) {
        this.taskName = str;
        return this;
    }

    public TaskControllerBuilder withSaveErrors(Function function) {
        this.saveErrors = function;
        return this;
    }

    public TaskControllerBuilder withExecuteErrors(Function function) {
        this.executeErrors = function;
        return this;
    }

    /**
     * Sets one function for both actions; a later withSaveErrors or withExecuteErrors replaces
     * only that one.
     */
    public TaskControllerBuilder withErrors(Function function) {
        withSaveErrors(function).withExecuteErrors(function);
        return this;
    }

    public TaskControllerBuilder withParentShell(Shell shell) {
        this.parentShell = shell;
        return this;
    }

    public TaskControllerBuilder withTaskLookup(Function function) {
        this.taskLookup = function;
        return this;
    }

    public TaskControllerBuilder withOnSaved(Consumer consumer) {
        this.onSaved = consumer;
        return this;
    }

    public TaskControllerBuilder withOnExecute(Runnable runnable) {
        this.onExecute = runnable;
        return this;
    }

    public TaskControllerBuilder withEnabledCheck(Supplier supplier) {
        this.enabledCheck = supplier;
        return this;
    }

    public TaskControllerBuilder withSelectionTaskLookup(Function function) {
        this.selectionTaskLookup = function;
        return this;
    }

    public TaskControllerBuilder withOnExecuteSelection(Runnable runnable) {
        this.onExecuteSelection = runnable;
        return this;
    }

    public TaskControllerBuilder withSaveCheck(Supplier supplier) {
        this.saveCheck = supplier;
        return this;
    }

    public TaskControllerBuilder withRunCheck(Function function) {
        this.runCheck = function;
        return this;
    }

    public TaskControllerBuilder withRunScopeCheck(Function function) {
        this.runScopeCheck = function;
        return this;
    }

    /**
     * May be called more than once; each controller keeps the references current at that call, so
     * later builder changes do not reach controllers already built.
     */
    public TaskController build() {
        return new TaskController(this.taskName, this.enabledCheck, this.saveErrors, this.saveCheck, this.executeErrors, this.runCheck, this.runScopeCheck, this.parentShell, this.taskLookup, this.selectionTaskLookup, this.onSaved, this.onExecute, this.onExecuteSelection);
    }
}
