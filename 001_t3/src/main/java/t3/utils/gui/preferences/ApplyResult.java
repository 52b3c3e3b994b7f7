/*
 * Holds the result of a failed apply: a title, a message for the user, and an action that leads
 * them to the field at fault.
 */
package t3.utils.gui.preferences;

public class ApplyResult {
    public final String title;
    public final String description;
    public final Runnable action;

    public ApplyResult(String title, String description, Runnable action) {
        this.title = title;
        this.description = description;
        this.action = action;
    }
}
