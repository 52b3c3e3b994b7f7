package t3.utils.command;

import org.bson.Document;

/**
 * Reads the outcome of a database command reply.
 */
public final class CommandResults {

	private CommandResults() {
	}

	/** Whether the reply has ok: 1 (as any number type, or true). */
	public static boolean isOk(Document response) {
		if (response == null) {
			return false;
		}
		Object ok = response.get("ok");
		if (ok instanceof Number) {
			// 1, 1L and 1.0 all count as ok; 0, any other number or a missing field give false.
			return ((Number) ok).doubleValue() == 1.0;
		}
		return Boolean.TRUE.equals(ok);
	}

	public static boolean isSuccessful(Document response) {
		// The same test as isOk, so a null reply is unsuccessful.
		return isOk(response);
	}
}
