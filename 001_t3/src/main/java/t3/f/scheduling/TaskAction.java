/*
 * Names the two actions TaskController checks; string completes the "Failed to ..." error title.
 */
package t3.f.scheduling;

public enum TaskAction {
    SAVE("save"),
    EXECUTE("execute");

    String string;

    TaskAction(String str) {
        this.string = str;
    }
}
