package t3.eldanex.ui.collection;

import org.bson.BsonDocument;

/**
 * Mutable value holder; the defaults match the dialog's default combo picks.
 */
public class ValidatorSettings {
	public BsonDocument document = null;
	public String level = "strict";
	public String action = "error";
	/** Any error that might have occurred. */
	public Throwable lastError = null;
}

// end of file
