/*
 * An immutable pair of a short title and a longer description for one problem reported by
 * validation.
 */
package t3.eldanex.fieldtree;

public class ValidationIssue {
	private final String title;
	private final String description;
	
	public ValidationIssue(String title, String description) {
		this.title = title;
		this.description = description;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getDescription() {
		return description;
	}
}
