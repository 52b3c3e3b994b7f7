/*
 * Tracks one background operation as it moves from PENDING to RUNNING to DONE or ERROR, together
 * with its display lines, progress counters, elapsed time and message log. The LogSink and
 * TransferView calls it receives update that state, notify the OpController so views redraw, and
 * are then forwarded to an optional delegate sink. A child task registers with its parent in the
 * constructor. It then reports its start and finish to the parent, which can show progress as
 * finished children and completes itself once every registered child has finished. The first
 * completing call (flush, logDetail or logError) fixes the final state; later calls only add to
 * the message log.
 */
package t3.utils.progress;

import t3.utils.background.OpStatus;
import com.google.common.base.Strings;

import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import app.utils.docsview.MessageLevel;
import app.utils.docsview.DocumentChange;
import app.utils.docsview.LogSink;
import app.utils.docsview.TransferView;
import t3.utils.ExceptionFormatter;
import t3.utils.ProgressFormatter;
import t3.utils.TextUtils;

public class BackgroundOp implements TransferView
{
    /**
     * Any negative index passed to logMessage, including these two, leaves every display line
     * unchanged.
     */
    public static final int INDEX_NONE = -1;
    public static final int INDEX_CANCELLED = -2;

    /**
     * Each message added here is also copied into the parent's log, prefixed with this task's
     * title.
     */
    final MessageLog messageLog = new MessageLog(this);
    private final OpController manager;
    /**
     * Set to null by detachListener, after which calls are no longer forwarded; every forwarding
     * site checks for null first.
     */
    private volatile LogSink delegate;
    private volatile OpStatus state = OpStatus.PENDING;
    final String title;
    private final List<OpItem> lines;
    private volatile Function<String,Object> doneCallback;
    private volatile Consumer<Throwable> errorCallback;
    private volatile Consumer<Object> progressHandler;
    private volatile String doneMessage = "";
    private volatile String errorMessage = "";
    private volatile Throwable error = null;
    private final OpItem progressLine;
    private final OpItem timeLine;

    private volatile long startTime = 0;
    private volatile Duration elapsed;

    private final Set<TaskOption> options;
    private volatile long current = 0;
    private volatile long total = 0;
    /**
     * Filled only by child constructors; its size is the divisor for finished-children progress
     * and the completion check in onChildFinished.
     */
    private final List<BackgroundOp> childTasks = Collections.synchronizedList(new ArrayList<>());

    final BackgroundOp parent;
    /**
     * Incremented only inside the synchronized onChildFinished, so concurrent child completions
     * are each counted.
     */
    volatile int finishedChildren = 0;

    private final ProgressFormatter formatter;
    private volatile DocumentChange key = null;

    private final boolean visible;
    private final boolean propagatesToParent;

    private final boolean locked;
    private volatile Path logPath = null;
    private volatile Path reportPath = null;

    /**
     * The display lines are laid out as the given lines, then an optional extra progress line,
     * then a time line that is always last. For example, ("a","b") with ADD_PROGRESS_AT_END gives
     * [a, b, progress, time], and without it gives [a, b, time] with "a" as the progress line. No
     * lines and no option give [time] and a null progress line.
     */
    BackgroundOp(OpController manager, BackgroundOp parent, LogSink listener, Function<String, Object> doneCallback, Consumer<Throwable> errorCallback, String title,
                 Set<TaskOption> options, boolean visible, boolean propagatesToParent, boolean locked, String... lines)
    {
        this.manager = manager;
        this.delegate = listener;
        this.doneCallback = doneCallback;
        this.errorCallback = errorCallback;

        this.title = title;
        // EnumSet.copyOf throws IllegalArgumentException for an empty collection that is not
        // itself an EnumSet.
        this.options = EnumSet.copyOf(options);
        this.formatter = new ProgressFormatter(isShowPercentageOnly());
        this.visible = visible;
        this.propagatesToParent = propagatesToParent;
        this.locked = locked;

        final var lines1 = new ArrayList<OpItem>();
        for (int i = 0; i < lines.length; i++)
        {
            lines1.add(new OpItem(this, lines[i]));
        }

        if (options.contains(TaskOption.ADD_PROGRESS_AT_END))
        {
            progressLine = new OpItem(this, "");
            lines1.add(progressLine);
        }
        else if (!lines1.isEmpty())
            progressLine = lines1.get(0);
        else
            progressLine = null;

        // The time line is appended last and is rewritten by updateElapsed.
        timeLine = new OpItem(this, "");
        lines1.add(timeLine);

        this.lines = List.copyOf(lines1);

        this.parent = parent;
        // Registration happens before this task has started, so the parent's child count already
        // includes it when onChildStarted runs.
        if (parent != null)
            parent.childTasks.add(this);
    }

    public String getTitle() { return title; }

    public List<OpItem> getLines()
    {
        return lines;
    }

    public OpItem getProgressLine()
    {
        return progressLine;
    }

    public OpItem getTimeLine() { return timeLine; }

    public BackgroundOp getParent() { return parent; }

    public MessageLog getMessageLog()
    {
        return messageLog;
    }

    /**
     * Keeps messages at or above the given level in insertion order, one per line; each line is
     * prefixed with its timestamp.
     */
    public String joinMessages(MessageLevel minSeverity)
    {
        return messageLog.getMessages().stream()
                .filter(x -> x.severity.severity >= minSeverity.severity)
                .map(Message::toDisplayString)
                .collect(Collectors.joining("\n"));
    }

    private boolean hasOption(TaskOption option) { return options.contains(option); }
    public boolean isProgressInTitle() { return hasOption(TaskOption.PROGRESS_IN_TITLE); }
    public boolean isShowPercentageOnly() { return hasOption(TaskOption.SHOW_PROGRESS_PERCENTAGE_ONLY); }

    /**
     * Returns false only when the task has finished and NO_DONE_MESSAGE_IN_DESCRIPTION is set.
     */
    public boolean shouldShowDescription()
    {
        return !isFinished() || hasOption(TaskOption.NO_DONE_MESSAGE_IN_DESCRIPTION) == false;
    }

    public boolean isIndeterminate()
    {
        return hasOption(TaskOption.INDETERMINATE_PROGRESS);
    }

    public boolean isFinished() { return state == OpStatus.DONE || state == OpStatus.ERROR; }
    public void detachListener() { delegate = null; }
    public LogSink getListener() { return delegate; }
    public OpStatus getState() { return state; }
    /** Same as {@link #getState()}. */
    public OpStatus getStatus() { return getState(); }

    public boolean isRoot()
    {
        return parent == null;
    }

    public List<BackgroundOp> getChildTasks()
    {
        return List.copyOf(childTasks);
    }

    /**
     * Walks depth-first over snapshots of the child lists and stops at the first child in ERROR
     * state, at any depth.
     */
    public boolean hasFailedDescendant()
    {
        for (final BackgroundOp child : getChildTasks())
        {
            if (child.state == OpStatus.ERROR)
                return true;
            else if (child.hasFailedDescendant())
                return true;
        }

        return false;
    }

    /**
     * True when this log holds a warning or error, or when any descendant's log does, checked
     * recursively.
     */
    public boolean hasProblem()
    {
        switch (messageLog.getMaxSeverity())
        {
            case ERROR:
            case WARNING:
                return true;
        }

        return getChildTasks().stream().anyMatch(BackgroundOp::hasProblem);
    }

    /**
     * With PROGRESS_AS_NUM_OF_FINISHED_CHILDREN set, progress shows finished over registered
     * children; for example, 1 finished of 3 gives setProgress(1, 3).
     */
    void onChildStarted(BackgroundOp child)
    {
        if (hasOption(TaskOption.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN))
            setProgress(finishedChildren, childTasks.size());
    }
    /**
     * Synchronized so the counter increment and the completion check run as one step per child.
     */
    synchronized void onChildFinished(BackgroundOp child)
    {
        finishedChildren++;

        if (hasOption(TaskOption.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN))
            setProgress(finishedChildren, childTasks.size());

        // once all children are finished, complete this task with the first child error, if any
        if (finishedChildren >= childTasks.size())
        {
            final var failed = getChildTasks().stream()
                    .filter(x -> x.getState().equals(OpStatus.ERROR))
                    .findFirst().orElse(null);

            // With three children, the third completion makes finishedChildren 3 >= 3; the parent
            // then ends as done, or fails with the stored error of the first failed child in list
            // order.
            if (failed == null)
                flush();
            else
                logError("", failed.error);
        }
    }

    public void setDoneCallback(Function<String, Object> callback)
    {
        this.doneCallback = callback;
    }

    /** Called with the progress in percent each time it changes. */
    public void setProgressHandler(Consumer<Object> handler)
    {
        this.progressHandler = handler;
    }

    public void setErrorCallback(Consumer<Throwable> callback)
    {
        this.errorCallback = callback;
    }

    @Override public DocumentChange getOwner()
    {
        return key;
    }

    @Override public void setOwner(DocumentChange key)
    {
        this.key = key;
    }

    /**
     * Ownership needs a matching key, and also the delegate's agreement when a delegate is
     * attached.
     */
    @Override public boolean isOwner(DocumentChange key)
    {
        return key.equals(this.key) && (delegate == null || delegate.isOwner(key));
    }

    /** Same as {@link #setOwner(DocumentChange)}: the change this task works for. */
    public void addTask(DocumentChange change)
    {
        setOwner(change);
    }

    /** Same as {@link #flush()}: ends the task as done. */
    public void finish()
    {
        flush();
    }

    /**
     * The order is state, time, 100 % progress, callback, delegate, and finally the parent, so the
     * parent already sees this task as DONE when it counts finished children.
     */
    @Override public void flush()
    {
        messageLog.addMessage(new Message("Done", MessageLevel.NORMAL));
        // The "Done" message is logged even on a repeated call, but the state and callbacks change
        // only once.
        if (isFinished()) return;
        state = OpStatus.DONE;
        refreshTime();
        // Forcing current to equal total shows full progress; the state is already DONE here, so
        // setProgress does not start the task again.
        setProgress(total, total);

        if (doneCallback != null)
            doneCallback.apply("");

        if (delegate != null)
            delegate.flush();

        if (parent != null)
            parent.onChildFinished(this);
    }

    @Override public void logInfo(String title, String message) { logDetail(title, message, false); }

    /** A copy reports to its operation: the active task is the one this operation owns. */
    @Override public boolean isActiveTask(DocumentChange operation) { return isOwner(operation); }

    @Override public void showFailure(String title, Throwable error) { logError(title, error); }

    @Override public void showCompleted(String title, String detail) { logInfo(title, detail); }

    /**
     * Completes the task as DONE and records the message as its done text; logInfo and
     * showCompleted come here too, so they also end the task.
     */
    @Override public void logDetail(String title, String message, boolean fixedFont)
    {
        messageLog.addMessage(new Message(message, MessageLevel.NORMAL));
        if (isFinished()) return;
        state = OpStatus.DONE;
        doneMessage = message;
        refreshTime();
        setProgress(total, total);

        if (doneCallback != null)
            doneCallback.apply(message);
        if (delegate != null)
            delegate.logDetail(title, message, fixedFont);

        if (parent != null)
            parent.onChildFinished(this);
    }

    /**
     * Marks the task failed and keeps the Throwable, which a parent's onChildFinished later reuses
     * to fail itself.
     */
    @Override public void logError(String title, Throwable error)
    {
        // A null message makes getStatusText return an empty string for this error.
        String msg = error.getMessage();
        messageLog.addMessage(new Message(ExceptionFormatter.format("", error), MessageLevel.ERROR));
        if (isFinished()) return;
        state = OpStatus.ERROR;
        this.error = error;
        errorMessage = msg;
        refreshTime();
        // Unlike the done paths, this does not call setProgress, so the progress counters keep
        // their last values.
        manager.notifyUpdated(this);

        if (errorCallback != null)
            errorCallback.accept(error);

        if (delegate != null)
            delegate.logError(title, error);

        if (parent != null)
            parent.onChildFinished(this);
    }

    /**
     * The first progress report moves a PENDING task to RUNNING and starts its timer. The handler
     * receives the percentage as a long, for example 30 of 120 gives 25, and a total of 0 gives 0.
     * The delegate and handler are called before the stored counters change.
     */
    @Override public void setProgress(long current, long total)
    {
        if (state == OpStatus.PENDING)
            start();

        if (delegate != null)
            delegate.setProgress(current, total);
        if (progressHandler != null)
            progressHandler.accept(total > 0 ? current * 100 / total : 0L);

        this.current = current;
        this.total = total;

        manager.notifyUpdated(this);
    }

    /**
     * Runs at most once per task, because both callers check for PENDING first.
     */
    private void start()
    {
        state = OpStatus.RUNNING;

        startTime = System.currentTimeMillis();
        updateElapsed(Duration.ofMillis(0));
        // A daemon Timer refreshes the time line every second after a one-second delay;
        // ElapsedTimerTask cancels it once the task finishes.
        Timer timer = new Timer("Update time elapsed", true);
        timer.scheduleAtFixedRate(new ElapsedTimerTask(this, timer), 1000, 1000);

        if (parent != null)
            parent.onChildStarted(this);
    }

    /**
     * Finished states show their stored message on one line, with newlines replaced by spaces;
     * pending and indeterminate tasks show animated dots from the formatter.
     */
    public String getStatusText()
    {
        if (state == OpStatus.DONE)
        {
            return Strings.isNullOrEmpty(doneMessage) ? "done" : doneMessage.replaceAll("\n", " ");
        }
        else if (state == OpStatus.ERROR)
        {
            return Strings.isNullOrEmpty(errorMessage) ? "" : errorMessage.replaceAll("\n", " ");
        }
        else if (state == OpStatus.PENDING)
            return "pending  " + formatter.nextDots();
        else if (isIndeterminate())
            return "running  " + formatter.nextDots();
        else
            return formatter.formatProgress(current, total);
    }

    final void refreshTime()
    {
        updateElapsed(null);
    }

    /**
     * A null value means "measure now" as the time since start; a task that never started always
     * shows zero.
     */
    private void updateElapsed(Duration value)
    {
        long millis;
        if (startTime == 0)
            millis = 0;
        else
            millis = value == null ? System.currentTimeMillis() - startTime : value.toMillis();
        this.elapsed = Duration.ofMillis(millis);
        // The label switches from "Elapsed" to "Total", and the duration format changes, once the
        // task is DONE or ERROR.
        final String title = (state == OpStatus.DONE || state == OpStatus.ERROR ? "Total" : "Elapsed") + " time:";
        timeLine.text = String.format("%s %s", title, TextUtils.formatDuration(elapsed, state == OpStatus.DONE || state == OpStatus.ERROR));
        manager.notifyUpdated(this);
    }

    public Duration getElapsed() { return elapsed; }

    public boolean isVisible() { return visible; }

    /**
     * Logs the message, writes it into the line at index when in range, and starts a pending task,
     * so text output alone makes the task RUNNING.
     */
    @Override public void logMessage(String msg, int index, MessageLevel severity)
    {
        messageLog.addMessage(new Message(msg, severity));
        if (index >= 0 && index < lines.size()) {
            lines.get(index).text = msg;
        }

        if (state == OpStatus.PENDING) {
            start();
        }
        manager.notifyUpdated(this);
        if (delegate != null)
        {
            delegate.logMessage(msg, index, severity);
        }
    }

    /**
     * Failures and entries reported here only pass through to the delegate; they are not added to
     * the message log and do not change the state.
     */
    @Override public void logFailure(String title, String message, Throwable error)
    {
        if (delegate != null)
        {
            delegate.logFailure(title, message, error);
        }
    }

    @Override public void logEntry(String title, String message)
    {
        if (delegate != null)
            delegate.logEntry(title, message);
    }

    public boolean isPropagatingToParent() { return propagatesToParent; }
    public boolean isLocked() { return locked; }
    /** A locked operation cannot be aborted. */
    public boolean isAbortable() { return !locked; }

    public Path getLogPath()
    {
        return logPath;
    }

    public void setLogPath(Path logPath)
    {
        this.logPath = logPath;
    }

    public Path getReportPath()
    {
        return reportPath;
    }

    public void setReportPath(Path reportPath)
    {
        this.reportPath = reportPath;
    }
}
