package t3.common.lic.instanceid;

/**
 * Thrown when an account request needs a signed-in user and there is none.
 */
public class NotLoggedInException extends Exception {

    /**
     * Gives the default message "Not signed in".
     */
    public NotLoggedInException() {
        super("Not signed in");
    }

    public NotLoggedInException(String message) {
        super(message);
    }
}
