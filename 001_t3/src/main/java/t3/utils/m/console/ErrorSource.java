package t3.utils.m.console;

import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

/**
 * Parses an editor's text in the background: every delay milliseconds the text is read on the UI
 * thread, parsed when it changed, and the listeners are told on the UI thread.
 */
public class ErrorSource {
	private final Supplier<String> textSupplier;
	private final Function<String, ?> parser;
	private final List<ErrorListener> listeners = new CopyOnWriteArrayList<>();
	private final Display display;
	private final Timer timer;
	private volatile boolean enabled = true;
	private volatile Object parseResult;
	private volatile String parsedText;

	public ErrorSource(Supplier<String> textSupplier, Function<String, ?> parser, long delay) {
		this.textSupplier = textSupplier;
		this.parser = parser;
		this.display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
		// A daemon timer, so it never keeps the JVM alive; dispose cancels it.
		this.timer = new Timer("error-source", true);
		// The first parse comes after one delay, not at once.
		this.timer.schedule(new TimerTask() {
			@Override
			public void run() {
				update();
			}
		}, delay, delay);
	}

	private void update() {
		if (!enabled || display.isDisposed()) {
			return;
		}

		AtomicReference<String> text = new AtomicReference<>();

		// read only while still enabled: the editor may have been disposed while this waited for the UI thread
		display.syncExec(() -> text.set(enabled ? textSupplier.get() : null));
		// The parser runs here on the timer thread, not on the UI thread; a null text is skipped.
		parse(text.get());
	}

	/** Parses the text as it is now, on the calling UI thread, unless it was parsed last; gives the result. */
	public synchronized Object parseNow() {
		// Synchronized like parse, so the timer and this call never run the parser at the same
		// time.
		parse(textSupplier.get());
		return parseResult;
	}

	private synchronized void parse(String text) {
		// Unchanged text is not parsed again, so an idle editor costs one string comparison per
		// tick.
		if (text == null || Objects.equals(text, parsedText)) {
			return;
		}

		try {
			parseResult = parser.apply(text);
			parsedText = text;
		} catch (RuntimeException e) {
			Logger.error(e, "Parsing the editor text failed");
			// A failing text is marked parsed too, so it is not retried every tick; the previous
			// result stays and listeners are not told.
			parsedText = text;
			return;
		}

		if (!display.isDisposed()) {
			// The listener list is copy-on-write, so a listener may remove itself while being
			// told.
			display.asyncExec(() -> listeners.forEach(ErrorListener::onErrorsChanged));
		}
	}

	public void addErrorListener(ErrorListener listener) {
		listeners.add(listener);
	}

	public void removeErrorListener(ErrorListener listener) {
		listeners.remove(listener);
	}

	/** The result of the last parse, or null before the first. */
	public Object getParseResult() {
		return parseResult;
	}

	/** The errors of the last parse, when the parser gives an error report. */
	public ErrorReport getReport() {
		Object result = parseResult;
		// Null when the last result is not an ErrorReport.
		return result instanceof ErrorReport ? (ErrorReport) result : null;
	}

	// The text is parsed again on the next tick, so listeners attached while disabled get a result.
	public void enable() {
		parsedText = null;
		enabled = true;
	}

	public void disable() {
		// Ticks keep running but do nothing until enable.
		enabled = false;
	}

	public void dispose() {
		// Cleared first, so a tick already waiting for the UI thread reads no text.
		enabled = false;
		timer.cancel();
		listeners.clear();
	}
}
