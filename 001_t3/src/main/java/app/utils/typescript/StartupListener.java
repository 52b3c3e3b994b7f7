package app.utils.typescript;

/**
 * Told on the engine thread when a startup (or shutdown) of the TypeScript engine has finished.
 */
@FunctionalInterface
public interface StartupListener {

	/**
	 * @param success whether the engine reached the wanted state
	 */
	void startupFinished(boolean success);
}
