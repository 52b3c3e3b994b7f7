/*
 * A title and description pair that validation returns for each problem it finds.
 */
package t3.utils.dataset;

public class ValidationIssue {
	
	public final String title;
	public final String description;
	
	public ValidationIssue(String title, String description) {
		this.title = title;
		this.description = description;
	}
	
}
