package t3.utils.parsing;

/**
 * SQL text that cannot be parsed; the position is the offset in the text where parsing failed.
 */
public class SqlSyntaxException extends Exception {

    private final int position;

    public SqlSyntaxException(String message, int position) {
        super(message);
        // The offset is stored as given; it is not checked against the text's length.
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
