package t3.utils.ssh;

/**
 * Thrown when an SSH session or its port forwarding cannot be set up.
 */
public class SshTunnelException extends Exception {

	public SshTunnelException(String message) {
		super(message);
	}

	/**
	 * Keeps the IOException or other cause for the log and the caller.
	 */
	public SshTunnelException(String message, Throwable cause) {
		super(message, cause);
	}
}
