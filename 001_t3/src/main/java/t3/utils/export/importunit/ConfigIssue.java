/*
 * Immutable pair of a short title and a longer explanation for one configuration problem.
 */
package t3.utils.export.importunit;

public class ConfigIssue {
    public final String title;
    public final String description;

    public ConfigIssue(String title, String description) {
        this.title = title;
        this.description = description;
    }
}
