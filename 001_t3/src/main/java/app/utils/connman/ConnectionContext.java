package app.utils.connman;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.widgets.SwtHelper;

/**
 * Progress dialog of a connection task. The task reports its steps through {@link ConnectionLogger}
 * from any thread: info() starts a step, log() ends the current step with its outcome and flush()
 * (or a reported failure) ends the task. The dialog opens itself (without blocking) at the first step unless it was opened
 * before. A plain connect closes the dialog by itself when everything succeeded; a test (or a
 * context with auto close turned off) stays open so the user can read the outcome.
 */
public class ConnectionContext extends BaseDialog implements ConnectionLogger {

	/**
	 * States are compared with ==, so a step's state must always be one of these constants.
	 */
	private static final String PENDING = "...";
	private static final String PASSED = "OK";
	private static final String FAILED = "Failed";
	/**
	 * A step that ended quietly shows an empty state.
	 */
	private static final String DONE = "";

	/**
	 * Tasks log from other threads, so steps is guarded by its own lock.
	 */
	private final List<Step> steps = new ArrayList<>();
	private final List<CancelCallback> cancelCallbacks = new ArrayList<>();
	private final List<CompletionCallback> completionCallbacks = new ArrayList<>();

	private String title = "Connecting";
	private String subject;
	private String message;
	private Throwable error;
	private boolean autoClose;
	private boolean finished;
	private boolean failed;
	private boolean cancelled;

	private Label subjectLabel;
	private Label messageLabel;
	private Table stepTable;
	private Text errorText;

	private static class Step {
		final String text;
		String state = PENDING;

		Step(String text) {
			this.text = text;
		}
	}

	public ConnectionContext(Shell parentShell) {
		// Not a test, so auto close is on.
		this(parentShell, false);
	}

	/**
	 * @param test true for a connection test, whose outcome stays on screen until the user closes
	 *             the dialog
	 */
	public ConnectionContext(Shell parentShell, boolean test) {
		super(parentShell);
		this.autoClose = !test;
		// Non-blocking, so open returns at once and the UI thread keeps processing the task's
		// updates.
		setBlockOnOpen(false);
		setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
	}

	public void setTaskInfo(String title, String subject) {
		this.subject = subject;
		setTitle(title);
		// Before the dialog exists, updateLabels returns early and createDialogArea fills the
		// labels later.
		runOnUi(this::updateLabels);
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
		super.setTitle(title);
	}

	public String getTitle() {
		return title;
	}

	public void setMessage(String message) {
		this.message = message;
		runOnUi(this::updateLabels);
	}

	public void setConnection(ConnectionNode connection) {
		this.subject = connection == null ? null : connection.getName();
		runOnUi(this::updateLabels);
	}

	public void setAutoClose(boolean autoClose) {
		this.autoClose = autoClose;
	}

	/** Adds a callback run when the user cancels the task. */
	public void setCancelCallback(CancelCallback callback) {
		synchronized (cancelCallbacks) {
			cancelCallbacks.add(callback);
		}
	}

	/** Adds a callback run once the task has finished or the dialog was closed. */
	public void setOnComplete(CompletionCallback callback) {
		synchronized (completionCallbacks) {
			completionCallbacks.add(callback);
		}
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public Throwable getError() {
		return error;
	}

	// ConnectionLogger

	@Override
	public String getName() {
		synchronized (steps) {
			// The latest pending step is the one running; null when none is pending.
			for (int i = steps.size() - 1; i >= 0; i--) {
				if (steps.get(i).state == PENDING) {
					return steps.get(i).text;
				}
			}
		}
		return null;
	}

	@Override
	public void info(String text) {
		Logger.debug("{0}: {1}", subject, text);
		synchronized (steps) {
			steps.add(new Step(text));
		}
		// The first step opens the dialog.
		runOnUi(() -> {
			ensureOpen();
			updateSteps();
		});
	}

	@Override
	public void log(String text, boolean verbose, Throwable cause, boolean report) {
		// a step fails with a cause; verbose reports its success, otherwise it ends quietly
		boolean success = cause == null;
		if (cause != null) {
			Logger.debug(cause, "{0}: {1}", subject, text);
			error = cause;
		}
		synchronized (steps) {
			Step step = null;
			// Ends the latest pending step with this text. With a null text, the latest pending
			// step of any text is ended.
			for (int i = steps.size() - 1; i >= 0 && step == null; i--) {
				Step s = steps.get(i);
				if (s.state == PENDING && (text == null || text.equals(s.text))) {
					step = s;
				}
			}
			// A failure with no matching step becomes a step of its own so it is shown. A success
			// without a match changes no step.
			if (step == null && text != null && !success) {
				step = new Step(text);
				steps.add(step);
			}
			if (step != null) {
				step.state = !success ? FAILED : verbose ? PASSED : DONE;
				// steps started before it that were never ended themselves are over too
				for (int i = steps.indexOf(step) - 1; i >= 0; i--) {
					if (steps.get(i).state == PENDING) {
						steps.get(i).state = DONE;
					}
				}
			}
		}
		// the step ended last decides the outcome, so a failure the task went on from does not fail it
		failed = !success;
		runOnUi(() -> {
			ensureOpen();
			updateSteps();
		});
		if (!success && report) {
			// a reported failure ends the task
			flush();
		}
	}

	@Override
	public void flush() {
		// Set at once, off the UI thread, so a close that arrives after this no longer counts as a
		// cancellation.
		finished = true;
		runOnUi(this::onFinished);
	}

	// dialog

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		// title may be null after setTitle(null), and a shell's text must not be null.
		shell.setText(title == null ? "" : title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(1, false));

		subjectLabel = new Label(area, SWT.NONE);
		subjectLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		messageLabel = new Label(area, SWT.WRAP);
		messageLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		stepTable = new Table(area, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
		GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, true);
		tableData.widthHint = 480;
		tableData.heightHint = 160;
		stepTable.setLayoutData(tableData);
		new TableColumn(stepTable, SWT.LEFT).setWidth(380);
		new TableColumn(stepTable, SWT.LEFT).setWidth(80);

		errorText = new Text(area, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
		GridData errorData = new GridData(SWT.FILL, SWT.FILL, true, false);
		errorData.heightHint = 60;
		errorText.setLayoutData(errorData);

		// Fills the widgets from the state recorded before the dialog existed.
		updateLabels();
		updateSteps();
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Cancel is the default button while the task runs. OK stays disabled until onFinished
		// enables it after a success.
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, true);
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, false).setEnabled(false);
	}

	@Override
	protected void cancelPressed() {
		// After the task finished, Cancel only closes; the callbacks fire only for a running task.
		if (!finished) {
			cancelled = true;
			List<CancelCallback> callbacks;
			synchronized (cancelCallbacks) {
				callbacks = new ArrayList<>(cancelCallbacks);
			}
			for (CancelCallback callback : callbacks) {
				// A failing callback is logged and does not stop the others.
				try {
					callback.cancelled();
				} catch (RuntimeException e) {
					Logger.error(e, "Cancel callback failed");
				}
			}
		}
		super.cancelPressed();
	}

	@Override
	public boolean close() {
		// Widgets may be touched only on the UI thread, so the call moves there and waits for its
		// result.
		if (Display.getDefault().getThread() != Thread.currentThread()) {
			// a task closes the dialog from its own thread
			return Boolean.TRUE.equals(SwtHelper.syncGetFromUi(this::close));
		}
		boolean closed = super.close();
		if (closed && !finished) {
			// closing without an outcome is a cancellation of the task
			finished = true;
			if (!cancelled) {
				cancelled = true;
				List<CancelCallback> callbacks;
				synchronized (cancelCallbacks) {
					callbacks = new ArrayList<>(cancelCallbacks);
				}
				callbacks.forEach(CancelCallback::cancelled);
			}
			runCompletionCallbacks();
		}
		return closed;
	}

	private void onFinished() {
		// Closes at once only after success with auto close on; a failure, a cancel or a test
		// keeps the dialog for reading.
		boolean closeNow = autoClose && !failed && !cancelled;
		runCompletionCallbacks();
		if (closeNow) {
			if (getShell() != null && !getShell().isDisposed()) {
				// super.close() is called directly; this already runs on the UI thread and the
				// task is finished.
				setReturnCode(OK);
				super.close();
			}
			return;
		}
		// The dialog was never opened or is already closed. It is opened only to show a failure.
		if (SwtHelper.isWidgetNullOrDisposed(getShell())) {
			if (failed && !cancelled) {
				ensureOpen();
			} else {
				return;
			}
		}
		updateSteps();
		Button ok = getButton(IDialogConstants.OK_ID);
		Button cancel = getButton(IDialogConstants.CANCEL_ID);
		if (ok != null) {
			// OK can be used only after success; Cancel becomes Close either way.
			ok.setEnabled(!failed);
			if (!failed) {
				getShell().setDefaultButton(ok);
			}
		}
		if (cancel != null) {
			cancel.setText(IDialogConstants.CLOSE_LABEL);
		}
	}

	private void runCompletionCallbacks() {
		List<CompletionCallback> callbacks;
		synchronized (completionCallbacks) {
			callbacks = new ArrayList<>(completionCallbacks);
			// The list is cleared under the lock, so each callback runs once even when both flush
			// and close reach completion.
			completionCallbacks.clear();
		}
		for (CompletionCallback callback : callbacks) {
			try {
				callback.completed();
			} catch (RuntimeException e) {
				Logger.error(e, "Completion callback failed");
			}
		}
	}

	private void ensureOpen() {
		// Opens only while the task runs and was not cancelled. The open must not block, or task
		// updates would stall.
		if (getShell() == null && !finished && !cancelled) {
			boolean block = getBlockOnOpen();
			setBlockOnOpen(false);
			open();
			// The caller's blocking setting is restored after the open.
			setBlockOnOpen(block);
		} else if (getShell() == null && finished && !cancelled && (failed || !autoClose)) {
			// a task that ended before its dialog could open still shows an outcome the user must read
			setBlockOnOpen(false);
			open();
		}
	}

	/**
	 * Mirrors the last value given to setBlockOnOpen.
	 */
	private boolean getBlockOnOpen() {
		return blockOnOpen;
	}

	private boolean blockOnOpen;

	@Override
	public void setBlockOnOpen(boolean shouldBlock) {
		this.blockOnOpen = shouldBlock;
		super.setBlockOnOpen(shouldBlock);
	}

	private void updateLabels() {
		// The labels do not exist before createDialogArea or after disposal; the texts stay in
		// fields until then.
		if (SwtHelper.isWidgetNullOrDisposed(subjectLabel)) {
			return;
		}
		subjectLabel.setText(subject == null ? "" : subject);
		messageLabel.setText(message == null ? "" : message);
		// Laid out again so a changed text gets its full width.
		subjectLabel.getParent().layout();
	}

	private void updateSteps() {
		if (SwtHelper.isWidgetNullOrDisposed(stepTable)) {
			return;
		}
		List<Step> copy;
		// The table is rebuilt from a snapshot taken under the lock, so logging threads can keep
		// adding steps.
		synchronized (steps) {
			copy = new ArrayList<>(steps);
		}
		stepTable.removeAll();
		for (Step step : copy) {
			TableItem item = new TableItem(stepTable, SWT.NONE);
			item.setText(0, step.text);
			item.setText(1, step.state);
			if (step.state == FAILED) {
				item.setForeground(1, stepTable.getDisplay().getSystemColor(SWT.COLOR_RED));
			}
		}
		if (!copy.isEmpty()) {
			// Scrolls to the latest step.
			stepTable.showItem(stepTable.getItem(copy.size() - 1));
		}
		// Shows the last cause logged; it stays even if later steps succeed.
		if (error != null) {
			String text = error.getMessage() == null ? error.toString() : error.getMessage();
			errorText.setText(text);
		}
	}

	private void runOnUi(Runnable runnable) {
		Display display = Display.getDefault();
		// On the UI thread the update runs now; otherwise it is queued without waiting.
		if (display.getThread() == Thread.currentThread()) {
			runnable.run();
		} else {
			display.asyncExec(runnable);
		}
	}
}
