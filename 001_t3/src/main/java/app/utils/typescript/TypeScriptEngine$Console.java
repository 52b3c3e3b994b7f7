package app.utils.typescript;

import org.pmw.tinylog.Logger;

/**
 * The "console" object of the V8 runtime: console.log calls from JavaScript end up in the log.
 */
class TypeScriptEngine$Console {

	/**
	 * Every message is logged at info level with the engine's tag.
	 */
	public void log(String message) {
		Logger.info("[TypeScriptEngine] " + message);
	}
}
