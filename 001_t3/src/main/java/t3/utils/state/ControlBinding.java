package t3.utils.state;

/**
 * Saves the value of one input control with the session.
 */
public abstract class ControlBinding implements ArchiveImportPage {

	/** The saved form of the control's value. */
	public abstract State toState();

	@Override
	public State getState() {
		// Whatever toState returns at the time of the call is what capture stores.
		return toState();
	}

	/** Called when the control's value changed. */
	public void onModified() {
		// Only marks the session changed; the value is taken at the next capture.
		fireStateChanged();
	}

	/** Stops saving the control's value. */
	public void release() {
		unregisterState();
	}
}
