package t3.utils.sqlexport;

// summary    : Message describing an error met during migration validation
public class ValidationMessage
{
	/**
	 * Short heading for the problem; description holds the text telling the user what to do.
	 */
	public final String title;
	public final String description;

	public ValidationMessage(String title, String description)
	{
		this.title = title;
		this.description = description;
	}
}
