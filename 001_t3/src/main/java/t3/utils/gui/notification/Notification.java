/*
 * Holds the data for one notification: an icon type, a title, a message, optional details text, an
 * optional action, and a flag that says whether running the action also dismisses the
 * notification. Every field can be changed through a setter, and none of the values is checked.
 */
package t3.utils.gui.notification;

public class Notification {
    private NotificationType iconSource;
    private java.lang.String title;
    private java.lang.String message;
    private java.lang.String details;
    /**
     * Must be non-null whenever details is non-null, because the stack dialog's details link runs
     * it without a check.
     */
    private Runnable action;
    /**
     * When true, the stack dialog dismisses the entry right after its action has run.
     */
    private boolean dismissOnAction;

    public Notification(NotificationType iconSource, java.lang.String title, java.lang.String message,
                        java.lang.String details, Runnable action) {
        // The five-argument form leaves dismissOnAction false, so running the action keeps the
        // entry in the stack.
        this(iconSource, title, message, details, action, false);
    }

    public Notification(NotificationType iconSource, java.lang.String title, java.lang.String message,
                        java.lang.String details, Runnable action, boolean dismissOnAction) {

        this.iconSource = iconSource;
        this.title = title;
        this.message = message;
        this.details = details;
        this.action = action;
        this.dismissOnAction = dismissOnAction;
    }

    public Notification(NotificationType iconSource, java.lang.String title, java.lang.String message) {
        // Details and action are both null, so the stack dialog hides its details link for this
        // notification and no action can be triggered.
        this(iconSource, title, message, null, null);
    }

    public java.lang.String getTitle() {
        return title;
    }

    public void setTitle(java.lang.String title) {
        this.title = title;
    }

    public java.lang.String getMessage() {
        return message;
    }

    public void setMessage(java.lang.String message) {
        this.message = message;
    }

    public java.lang.String getDetails() {
        return details;
    }

    public void setDetails(java.lang.String details) {
        this.details = details;
    }

    public Runnable getAction() {
        return action;
    }

    public void setAction(Runnable action) {
        this.action = action;
    }

    public NotificationType getIconSource() {
        return iconSource;
    }

    public void setIconSource(NotificationType iconSource) {
        this.iconSource = iconSource;
    }

    public boolean isDismissOnAction() {
        return dismissOnAction;
    }

    public void setDismissOnAction(boolean dismissOnAction) {
        this.dismissOnAction = dismissOnAction;
    }
}
