/*
 * Lists four ways of turning numbered field names into arrays, each with a description for the
 * user. getHelpText builds a help message from these descriptions and adds a short explanation to
 * each.
 */
package app.utils.document;

/**
 * How DocumentBuilder treats field names whose segments are numbers, such as "tags.0" and "tags.1".
 */
public enum ArrayMode {

    DO_NOT_DETECT("Do not detect arrays"),
    /**
     * For example, "tags.0" and "tags.2" give three elements, and element 1 is null.
     */
    EXACT("Keep array indexes (fill gaps with null)"),
    /**
     * The same names give two elements, kept in index order.
     */
    SQUASH("Squash arrays (close gaps)"),
    REMOVE_EMPTY("Squash arrays and remove empty elements");

    private final String userFriendlyDescription;

    ArrayMode(String userFriendlyDescription) {
        this.userFriendlyDescription = userFriendlyDescription;
    }

    public String getUserFriendlyDescription() {
        return userFriendlyDescription;
    }

    /**
     * Each help line starts with a mode's description, so editing a description also changes this
     * text. The last line has no trailing newline.
     */
    public static String getHelpText() {
        StringBuilder sb = new StringBuilder("Column names such as 'tags.0' and 'tags.1' can be turned into arrays:\n");
        sb.append(DO_NOT_DETECT.userFriendlyDescription).append(": the names are kept as they are.\n");
        sb.append(EXACT.userFriendlyDescription).append(": each number is the element's index; missing indexes become null elements.\n");
        sb.append(SQUASH.userFriendlyDescription).append(": the elements are kept in index order without gaps.\n");
        sb.append(REMOVE_EMPTY.userFriendlyDescription).append(": as squashed, and empty elements are left out.");
        return sb.toString();
    }
}
