/*
 * Keeps a language service in the V8 engine in step with a set of files and turns its answers into
 * Java objects. Each file change writes the contents to the engine's virtual file system before
 * naming the file to the service. Queries go through call, which runs the function on the engine
 * thread, converts the result to plain maps and lists and releases the V8 handle. The
 * insertion-ordered fileNames set decides which files getDiagnostics covers.
 */
package app.utils.typescript;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.math3.util.Pair;

import com.eclipsesource.v8.Releasable;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.utils.V8ObjectUtils;

/**
 * Java side of the language service access object of languageService.js. File contents live in the
 * engine's virtual file system, which the service reads through readFileContents; the service is
 * told by name which files were added, changed or removed. Every call runs on the engine thread.
 */
class LanguageServiceProxy {

	private final TypeScriptEngine engine;
	private final V8Object access;
	/**
	 * Holds the files added through addFile, in order of first addition. updateFile never adds to
	 * it, and removeFile drops from it.
	 */
	private final Set<String> fileNames = new LinkedHashSet<>();

	LanguageServiceProxy(TypeScriptEngine engine) throws TypeScriptException {
		this.engine = engine;
		this.access = engine.getLanguageServiceAccess();
	}

	void addFile(String fileName, String contents) throws TypeScriptException {
		// The contents go in first so they are already there when the service is told of the name.
		engine.getVirtualFileSystem().writeFile(fileName, contents);
		fileNames.add(fileName);
		call("addFile", fileName);
	}

	void updateFile(String fileName, String contents) throws TypeScriptException {
		engine.getVirtualFileSystem().writeFile(fileName, contents);
		call("updateFile", fileName);
	}

	void removeFile(String fileName) throws TypeScriptException {
		try {
			call("removeFile", fileName);
		} finally {
			engine.getVirtualFileSystem().deleteFile(fileName);
			fileNames.remove(fileName);
		}
	}

	/** Syntactic and semantic diagnostics of every file of this proxy. */
	List getDiagnostics() throws TypeScriptException {
		List<Diagnostic> result = new ArrayList<>();
		for (String fileName : new ArrayList<>(fileNames)) {
			result.addAll(getSyntacticDiagnostics(fileName));
			result.addAll(getSemanticDiagnostics(fileName));
		}
		return result;
	}

	List<Diagnostic> getSemanticDiagnostics(String fileName) throws TypeScriptException {
		return toDiagnostics(call("getSemanticDiagnostics", fileName));
	}

	List<Diagnostic> getSyntacticDiagnostics(String fileName) throws TypeScriptException {
		return toDiagnostics(call("getSyntacticDiagnostics", fileName));
	}

	/** The completions at a position, or null when the service has none there. */
	CompletionInfo getCompletionInfo(String fileName, int position) throws TypeScriptException {
		Object value = call("getCompletionsAtPosition", fileName, position);
		// Any result that did not convert to a map means there are no completions.
		if (!(value instanceof Map)) {
			return null;
		}
		Map info = (Map) value;
		List<CompletionEntry> entries = new ArrayList<>();
		if (info.get("entries") instanceof List) {
			for (Object entry : (List) info.get("entries")) {
				Map map = (Map) entry;
				entries.add(new CompletionEntry(string(map.get("name")), string(map.get("kind")),
						string(map.get("kindModifiers"))));
			}
		}
		// A flag counts as true only when the value is exactly Boolean.TRUE. A missing entries
		// list gives an empty list.
		return new CompletionInfo(bool(info.get("isGlobalCompletion")), bool(info.get("isMemberCompletion")),
				bool(info.get("isNewIdentifierLocation")), entries);
	}

	/** The details of the named completion entries at a position, by entry name. */
	Map getCodeFixes(String fileName, int position, String[] entryNames) throws TypeScriptException {
		Map<String, CompletionEntryDetails> result = new LinkedHashMap<>();
		for (String entryName : entryNames) {
			// Makes one service call per name. Names without a details map are left out, and the
			// map keeps the order of entryNames.
			Object value = call("getCompletionEntryDetails", fileName, position, entryName);
			if (value instanceof Map) {
				Map map = (Map) value;
				result.put(entryName, new CompletionEntryDetails(string(map.get("name")), string(map.get("kind")),
						string(map.get("kindModifiers")), parts(map.get("displayParts")), parts(map.get("documentation"))));
			}
		}
		return result;
	}

	/** Start and end of the name or dotted name covering the range; null when there is none. */
	Pair getRange(String fileName, int offset, int length) throws TypeScriptException {
		// The service takes an end offset, not a length. Offset 10 with length 3 asks for 10 to
		// 13, and a span with start 8 and length 6 comes back as the pair (8, 14).
		Object value = call("getNameOrDottedNameSpan", fileName, offset, offset + length);
		if (!(value instanceof Map)) {
			return null;
		}
		Map span = (Map) value;
		int start = ((Number) span.get("start")).intValue();
		return new Pair(start, start + ((Number) span.get("length")).intValue());
	}

	void dispose() throws TypeScriptException {
		engine.runOnEngineThread(access::release);
	}

	private Object call(String function, Object... arguments) throws TypeScriptException {
		Object[] result = new Object[1];
		RuntimeException[] failure = new RuntimeException[1];
		// The one-element arrays carry the value and any RuntimeException out of the lambda. They
		// are read right after, which relies on runOnEngineThread having run the task before it
		// returns.
		engine.runOnEngineThread(() -> {
			try {
				Object value = access.executeJSFunction(function, arguments);
				// The value is converted to plain Java before the V8 handle is released, so
				// callers never hold engine objects.
				result[0] = V8ObjectUtils.getValue(value);
				if (value instanceof Releasable) {
					((Releasable) value).release();
				}
			} catch (RuntimeException e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null) {
			throw new TypeScriptException("Language service call " + function + " failed.", failure[0]);
		}
		return result[0];
	}

	private static List<Diagnostic> toDiagnostics(Object value) {
		List<Diagnostic> result = new ArrayList<>();
		if (value instanceof List) {
			for (Object item : (List) value) {
				Map map = (Map) item;
				Object message = map.get("messageText");
				// A message chain is a nested object, and only its own messageText is kept.
				if (message instanceof Map) {
					message = ((Map) message).get("messageText");
				}
				// Missing numbers become 0, so a diagnostic without a category reads as Warning
				// and one without a start begins at offset 0.
				result.add(new Diagnostic(DiagnosticCategory.fromCode(number(map.get("category"))),
						number(map.get("start")), number(map.get("length")), string(message)));
			}
		}
		return result;
	}

	private static SymbolDisplayPart[] parts(Object value) {
		if (!(value instanceof List)) {
			return new SymbolDisplayPart[0];
		}
		List list = (List) value;
		SymbolDisplayPart[] parts = new SymbolDisplayPart[list.size()];
		for (int i = 0; i < parts.length; i++) {
			Map map = (Map) list.get(i);
			parts[i] = new SymbolDisplayPart(string(map.get("text")), string(map.get("kind")));
		}
		return parts;
	}

	private static String string(Object value) {
		// Keeps null as null instead of turning it into the text "null".
		return value == null ? null : String.valueOf(value);
	}

	private static boolean bool(Object value) {
		return Boolean.TRUE.equals(value);
	}

	private static int number(Object value) {
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}
}
