/*
 * Emits no line breaks and no indentation, so output stays on one line.
 */
package t3.utils.writer;

public class PlainWriter extends TextFormatter {
    @Override
    public String lineSeparator() {
        return "";
    }

    @Override
    public String indentation() {
        return "";
    }
}
