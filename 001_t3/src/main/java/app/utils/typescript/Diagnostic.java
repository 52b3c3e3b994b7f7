package app.utils.typescript;

/**
 * A representation of a diagnostic.
 */
public class Diagnostic {

	/**
	 * start and length are offsets into the script text, measured in the units the language
	 * service reports.
	 */
	private DiagnosticCategory category;
	private int start;
	private int length;
	/**
	 * All fields are fixed at construction, and no setters exist.
	 */
	private String messageText;

	Diagnostic(DiagnosticCategory category, int start, int length, String messageText) {
		this.category = category;
		this.start = start;
		this.length = length;
		this.messageText = messageText;
	}

	/**
	 * @return The diagnostic category.
	 */
	public DiagnosticCategory getCategory() {
		return category;
	}

	/**
	 * @return The diagnostic start position.
	 */
	public int getStart() {
		return start;
	}

	/**
	 * @return The length of the diagnostic.
	 */
	public int getLength() {
		return length;
	}

	/**
	 * @return The text for this diagnostic.
	 */
	public String getMessageText() {
		return messageText;
	}

	@Override
	public String toString() {
		return "Diagnostic{" +
				"category='" + category + '\'' +
				", start=" + start +
				", length=" + length +
				", messageText='" + messageText + '\'' +
				'}';
	}
}
