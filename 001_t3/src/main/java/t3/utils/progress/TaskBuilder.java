package t3.utils.progress;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

import app.utils.docsview.LogSink;

/**
 * Describes a background operation before it is created: its parent, title, detail lines,
 * options and callbacks. build() creates it in the controller.
 */
public class TaskBuilder {

    private final OpController controller;

    BackgroundOp parent;
    LogSink delegate;
    Function<String, Object> doneCallback;
    Consumer<Throwable> errorCallback;
    /**
     * The title defaults to an empty string, so an untitled operation gets "" rather than null.
     */
    String title = "";
    /**
     * The set is mutable: options() only adds to it, and grouped() adds or removes one option.
     */
    Set<TaskOption> options = EnumSet.noneOf(TaskOption.class);
    boolean visible = true;
    boolean propagatesToParent = true;
    boolean locked = false;
    String[] names = new String[0];
    Consumer<Object> progressHandler;

    TaskBuilder(OpController controller) {
        this.controller = controller;
    }

    public TaskBuilder parent(BackgroundOp parent) {
        this.parent = parent;
        return this;
    }

    /** Where the operation's log and progress events are forwarded. */
    public TaskBuilder delegate(LogSink delegate) {
        this.delegate = delegate;
        return this;
    }

    /** Called with the final message when the operation is done. */
    @SuppressWarnings("unchecked")
    public TaskBuilder onDone(Function<String, ?> doneCallback) {
        // Every result is an Object, so reading results through this type cannot fail.
        this.doneCallback = (Function<String, Object>) doneCallback;
        return this;
    }

    public TaskBuilder onError(Consumer<Throwable> errorCallback) {
        this.errorCallback = errorCallback;
        return this;
    }

    /** Same as {@link #onDone(Function)}: called with the operation's message when it is done. */
    public TaskBuilder withMessageHandler(Function<String, ?> messageHandler) {
        // This shares the field with onDone, so whichever of the two is called last wins.
        return onDone(messageHandler);
    }

    /** Called with the progress in percent (a Long) each time the operation's progress changes. */
    public TaskBuilder withProgressHandler(Consumer<Object> progressHandler) {
        this.progressHandler = progressHandler;
        return this;
    }

    /** A grouping operation's progress is the number of its finished children. */
    public TaskBuilder grouped(boolean grouped) {
        // grouped(false) removes the option even when it was added through options(). The order of
        // these calls matters.
        if (grouped)
            this.options.add(TaskOption.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN);
        else
            this.options.remove(TaskOption.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN);
        return this;
    }

    /** Same as {@link #grouped(boolean)}. */
    public TaskBuilder withGrouping(boolean grouped) {
        return grouped(grouped);
    }

    /** Same as {@link #parent(BackgroundOp)}. */
    public TaskBuilder withParent(BackgroundOp parent) {
        return parent(parent);
    }

    /** Same as {@link #options(TaskOption...)}. */
    public TaskBuilder withOptions(TaskOption... options) {
        return options(options);
    }

    /** Same as {@link #title(String)}. */
    public TaskBuilder withTitle(String title) {
        return title(title);
    }

    public TaskBuilder title(String title) {
        this.title = title;
        return this;
    }

    /** The lines shown under the title. */
    public TaskBuilder details(String... lines) {
        // The caller's array is stored without a copy, so later changes to it show through.
        this.names = lines;
        return this;
    }

    public TaskBuilder options(TaskOption... options) {
        // The options are added to those already set. Duplicates are ignored and nothing is ever
        // cleared.
        this.options.addAll(Arrays.asList(options));
        return this;
    }

    public TaskBuilder visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    /** Whether closing the operation also closes its parent. */
    public TaskBuilder propagatesToParent(boolean propagatesToParent) {
        this.propagatesToParent = propagatesToParent;
        return this;
    }

    public TaskBuilder locked(boolean locked) {
        this.locked = locked;
        return this;
    }

    public BackgroundOp build() {
        final BackgroundOp op = controller.create(this);
        // The progress handler is set only after create, so the controller does not see it while
        // creating the operation.
        op.setProgressHandler(progressHandler);
        return op;
    }
}
