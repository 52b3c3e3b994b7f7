package app.task;

/**
 * Where a scheduled task runs: in this application or on the configured task server.
 */
public enum TaskTarget {
    /**
     * Names are what name() and valueOf use, so renaming a constant changes the accepted text.
     */
    LOCAL,
    REMOTE,
}
