/*
 * Checked exception that carries only a message string.
 */
package t3.utils.parser.error;

public class ParseException extends Exception {
    public ParseException(String errorMessage) {
        super(errorMessage);
    }
}
