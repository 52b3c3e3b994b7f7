package t3.utils.json;

/**
 * One function argument: its text, and whether it was written in quotes.
 */
public class Token2 {

	public String text;
	public boolean quoted;


	/**
	 * Only the package and subclasses create tokens.
	 */
	protected Token2() {
	}

}
