/*
 * Indents with four spaces per nesting level and ends lines with the platform separator that %n
 * produces.
 */
package t3.utils.writer;

import com.google.common.base.Strings;

public class IndentedWriter extends TextFormatter {
    protected int depth = 0;
    protected final String indentUnit = "    ";

    @Override
    public String lineSeparator() {
        return String.format("%n");
    }

    @Override
    public void increaseIndent() {
        depth++;
    }

    @Override
    public void decreaseIndent() {
        // Clamps at zero, so extra decrease calls never make depth negative.
        depth = Math.max(0, depth - 1);
    }

    @Override
    public String indentation() {
        return Strings.repeat(indentUnit, depth);
    }
}
