package t3.utils.tasks.export;

/**
 * A task ended with an error; the cause is the error.
 */
public class TaskFailedException extends RuntimeException {

    public TaskFailedException(Throwable cause) {
        // The message is the cause's; a null cause throws NullPointerException.
        super(cause.getMessage(), cause);
    }
}
