package app.utils.document;

import java.util.Date;

/**
 * A document copy that records when it was stamped, defaulting to its construction time.
 */
public class Timestamped extends RootDocument {

	private Date timestamp = new Date(); // by default, use the current time

	public Timestamped(RootDocument doc) {
		super(doc);
	}

	public Date getTimestamp() {
		return this.timestamp;
	}

	public void setTimestamp(Date timestamp) {
		if (timestamp == null) {
			throw new IllegalArgumentException("Timestamp can't be null");
		}
		this.timestamp = timestamp;
	}

	/**
	 * Checks whether the timestamp is at least the given number of milliseconds old
	 */
	public boolean isOlderThan(int milliseconds) {
		Date startTime = getTimestamp();
		Date now = new Date();
		// A timestamp set in the future gives a negative age, so this returns false; zero
		// milliseconds is always true otherwise.
		if (now.getTime() - startTime.getTime() >= milliseconds) {
			return true;
		}
		return false;
	}
}
