package app.utils.connman;

/**
 * The kind of connection request being carried out.
 */
public enum ConnectionAction
{
    /**
     * Modes passed to runConnectionAction.
     */
    CONNECT,
    DIRECT_CONNECT,
    CONNECT_EDIT_TASK,
    TEST_CONNECTION,
    RECENT_CONNECTION_WELCOME_TAB,
    RECENT_CONNECTION;
}
