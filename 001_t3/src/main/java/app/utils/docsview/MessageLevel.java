/*
 * Logging levels, each with a numeric severity from 0 to 10.
 */
package app.utils.docsview;

public enum MessageLevel {

	NOLOG(0),
	NORMAL(1),
	WARNING(5),
	ERROR(10);

	public final int severity;

	private MessageLevel(int severity) {
		this.severity = severity;
	}

}
