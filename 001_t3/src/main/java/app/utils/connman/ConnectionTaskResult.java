/*
 * ConnectionLogger that keeps only the latest outcome: log stores the success flag and error, info
 * stores the last message, which getName returns, and flush does nothing.
 */
package app.utils.connman;

public class ConnectionTaskResult
		implements ConnectionLogger {

	boolean success = false;
	String message = null;
	Throwable error = null;

	@Override
	public String getName() {
		return message;
	}

	@Override
	public void log(String name, boolean success, Throwable error, boolean authFailed) {
		this.success = success;
		this.error = error;
	}

	@Override
	public void info(String s) {
		this.message = s;
	}

	@Override
	public void flush() {
	}

	public boolean isSuccess() {
		return success;
	}

	public Throwable getError() {
		return error;
	}
}
