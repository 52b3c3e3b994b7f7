package app.utils.typescript;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;

/**
 * Holds reference to the details of a file loaded in the V8 runtime, e.g. its
 * name. Using this guarantees that code cannot accidentally update or otherwise
 * mess around with other files in the V8 runtime. A session creates a temporary
 * file that does not exist on disk and delegates to the language service for
 * resolving information on it.
 *
 * A single ScriptSession can hold only one file at a time though, hence every
 * file must get its own ScriptSession assigned.
 */
public class ScriptSession {

	// the name of the file, a UUID (then it's very unique in the V8 runtime)
	private final String fileName = UUID.randomUUID().toString() + ".js";

	// the language service proxy bound to the TypeScriptEngine
	private final LanguageServiceProxy engine;

	/**
	 * Instantiates a ScriptSession with the given TypeScriptEngine instance as caller.
	 * @param engine The TypeScriptEngine instance that has spawned this too.
	 * @throws TypeScriptException Is thrown when the creation of this ScriptSession failed.
	 */
	ScriptSession(TypeScriptEngine engine) throws TypeScriptException  {
		// create the language service proxy for the engine
		this.engine = new LanguageServiceProxy(engine);

		// create the file with empty contents
		this.engine.addFile(fileName, "");
	}

	/**
	 * Updates the script for this session with the given contents.
	 * @param contents The contents to update the file with.
	 * @throws TypeScriptException Is thrown when the update failed or the call was not successful.
	 */
	public void updateScript(String contents) throws TypeScriptException {
		// Each call replaces the whole contents of this session's file rather than applying a
		// diff.
		engine.updateFile(fileName, contents);
	}

	/**
	 * Returns the diagnostics for all files.
	 * @return The diagnostics for all files.
	 * @throws TypeScriptException Is thrown when the call was not successful.
	 */
	public List getDiagnostics() throws TypeScriptException {
		// This call is not limited to this session's file: it covers every file in the proxy.
		return engine.getDiagnostics();
	}

	/**
	 * Returns the semantic diagnostics using the current language service
	 * instance.
	 *
	 * @return The semantic diagnostics.
	 * @throws TypeScriptException Is thrown when the call was not successful.
	 */
	public List getSemanticDiagnostics() throws TypeScriptException {
		return engine.getSemanticDiagnostics(fileName);
	}

	/**
	 * Returns the syntactic diagnostics using the current language service
	 * instance.
	 * 
	 * @return The syntactic diagnostics.
	 * @throws TypeScriptException Is thrown when the call was not successful.
	 */
	public List getSyntacticDiagnostics() throws TypeScriptException {
		return engine.getSyntacticDiagnostics(fileName);
	}

	/**
	 * Returns the CompletionInfo instances for the given caret position.
	 * @param caretPosition The caret position of the cursor in a given document.
	 * @return The CompletionInfo instance.
	 * @throws TypeScriptException Is thrown when the call was not successful.
	 */
	public CompletionInfo getCompletionInfo(int caretPosition) throws TypeScriptException {
		return engine.getCompletionInfo(fileName, caretPosition);
	}

	/**
	 * Returns all possible code fixes at the given position.
	 * @param start The start position.
	 * @param errorCodes The error codes to get code fixes for.
	 * @return The CodeFix'es as a map.
	 * @throws TypeScriptException Is thrown when something unexpected happened.
	 */
	public Map getCodeFixes(int start, String[] errorCodes) throws TypeScriptException {
		return engine.getCodeFixes(fileName, start, errorCodes);
	}

	/**
	 * Returns the range of tokens identified at the given offset and length.
	 * @param offset The offset.
	 * @param length The length.
	 * @return A pair with the range (start to end).
	 * @throws TypeScriptException Is thrown when the call was not successful.
	 */
	public Pair getRange(int offset, int length) throws TypeScriptException {
		// The range is returned as an untyped Pair of start and end.
		return engine.getRange(fileName, offset, length);
	}

	/**
	 * Removes the file created by this session and disposes the language service proxy.
	 * @throws TypeScriptException Is thrown when something unexpected happened.
	 */
	public void close() throws TypeScriptException {
		// dispose runs even if removeFile throws, so the proxy is always released. After close the
		// session must not be used.
		try {
			// The file name is a random UUID, so removing it cannot touch files that belong to
			// other sessions.
			engine.removeFile(fileName);
		} finally {
			engine.dispose();
		}
	}
}
