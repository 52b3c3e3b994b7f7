package t3.utils.background;

/**
 * Life cycle of a background operation.
 */
public enum OpStatus {
    /**
     * The order follows the life cycle; DONE and ERROR are the two end states.
     */
    PENDING,
    RUNNING,
    DONE,
    ERROR,
}
