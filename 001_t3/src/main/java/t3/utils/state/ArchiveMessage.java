package t3.utils.state;

/**
 * A part of the session layout (a tab folder manager or a tab's content) that takes part in the
 * session restoration: it may put restoration work off, and is activated once all of it is done.
 */
public interface ArchiveMessage extends ArchiveImportPage {

	/** Called once the session restoration has finished. */
	default void onActivate() {
	}

	/** Whether this is the root of a window's saved layout. */
	default boolean isPrimary() {
		return false;
	}

	/** The type name of this object's saved state. */
	default String getTypeName() {
		return getState().getType();
	}

	/** Puts restoration work off until after the current restoration step. */
	default void enqueue(Runnable work) {
		// Queued work runs one piece per event-loop turn, after the pieces already waiting.
		StateFactory.enqueue(work);
	}

	/** Runs the action and then the follow-up once the session restoration has finished. */
	default void runAfter(Runnable action, Runnable followUp) {
		// Both run in one deferred task, so followUp always runs after action. Both run at once
		// when no restoration is running.
		StateFactory.whenReady(() -> {
			action.run();
			followUp.run();
		});
	}
}
