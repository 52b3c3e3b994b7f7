/*
 * Holds one function-call argument's text and whether it was quoted.
 */
package t3.utils.json;

public class Token {

	public String text;
	public boolean quoted;


	protected Token() {
	}

}
