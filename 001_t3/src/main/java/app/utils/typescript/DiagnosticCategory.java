package app.utils.typescript;

/**
 * The categories of TypeScript diagnostics, in the order of their numeric codes.
 */
public enum DiagnosticCategory {
	/**
	 * Order matters: fromCode maps codes by position, so Warning is 0 and Message is 3.
	 */
	Warning, Error, Suggestion, Message;

	/** The category for a numeric code of the language service; unknown codes count as messages. */
	public static DiagnosticCategory fromCode(int code) {
		DiagnosticCategory[] values = values();
		// Negative or too high codes count as Message; for example, 7 gives Message.
		return code >= 0 && code < values.length ? values[code] : Message;
	}
}
