/*
 * Runs a JsonValidator over one file on the calling thread and reports the outcome to an optional
 * listener. A shared AtomicBoolean carries cancellation: refresh sets it, the validator polls it,
 * and run sets it again when it ends. The view hooks expose the validator's size and position as
 * offsets, so they need run to have created the validator first.
 */
package t3.utils.jsonio;

import java.util.concurrent.atomic.AtomicBoolean;

import org.pmw.tinylog.Logger;

import app.utils.docsview.DocumentViewHooks;

						/// JsonValidationTask ///
public class JsonValidationTask implements Runnable, DocumentViewHooks {
	
	private boolean running = false;
	private AtomicBoolean cancelled = new AtomicBoolean(false);
	private JsonValidationListener listener;

	private JsonValidator validator;
	private CountingValidationResult result;
	private boolean failed = false;
	private String filePath = null;
	
	public JsonValidationTask(String jsonFilePath) {
		filePath = jsonFilePath;
	}

	public boolean isFailed() {
		return failed;
	}
	
	@Override
	public boolean isReadOnly() {
		return running;
	}

	@Override
	public boolean isExpandable() {
		return cancelled.get();
	}

	@Override
	public void refresh() {
		cancelled.set(true);
	}

	@Override
	public long getStartOffset() {
		return validator.size;
	}

	@Override
	public long getEndOffset() {
		return validator.position;
	}

	@Override
	public void run() {
		try {
			Logger.debug("Json validation started: " + this);
			result = new CountingValidationResult();
			validator = new FileJsonValidator(filePath);
			// The flag is cleared before it is shared, because a previous run leaves it set in the
			// finally block.
			cancelled.set(false);
			
			validator.setCancelFlag(cancelled);
			running = true;
			validator.validate();
			if (cancelled.get()) {
				if (listener != null) {
					listener.onCancelled();
				}
				failed = true;
			} else {
				result.validatedCount = validator.getDocumentCount();
				
				if (listener != null) {
					listener.onValidated(result);
				}
				failed = false;
			}
		}
		catch (Exception e) {
			if (listener != null) {
				// The validator's stored error carries the formatted message with position and
				// context, so it is preferred over the raw exception.
				if (validator != null && validator.getError() != null) {
					listener.onError(validator.getError());
				} else {
					listener.onError(e);
				}
			}
			failed = true;
		}
		finally {
			if (validator != null) {
				validator.closeSource();
			}
			running = false;
			cancelled.set(true);
			Logger.debug("Json validation terminated with " + !failed + " : " + this);
		}
	}

	public void setListener(JsonValidationListener listener) {
		this.listener = listener;
	}
}
