package t3.utils.connman.session;

/**
 * The connection manager's state for the running session. It holds nothing yet: no caller reads
 * from it.
 */
public class SessionState {
}
