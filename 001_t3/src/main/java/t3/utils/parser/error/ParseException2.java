package t3.utils.parser.error;

/**
 * Checked exception that carries only a message.
 */
public class ParseException2 extends Exception {
    public ParseException2(String errorMessage) {
        super(errorMessage);
    }
}
