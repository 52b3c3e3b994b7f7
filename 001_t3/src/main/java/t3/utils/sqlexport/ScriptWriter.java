package t3.utils.sqlexport;

import java.io.IOException;

import t3.utils.export.sink.target.Target;

/**
 * Writes lines of text to a SQL output target while tracking character counts.
 *
 * The character count gives the offsets of the written statements within the script.
 *
 */
class ScriptWriter {
    /**
     * The total number of characters written to the output.
     * Includes all characters from lines and newlines.
     */
    long charCount = 0;

    /**
     * The underlying writer that accepts the SQL output.
     */
    private final Target writer;

    /**
     * Creates a new {@code ScriptWriter} that writes to the specified {@link Target}.
     *
     * @param writer the destination for the written SQL lines
     */
    public ScriptWriter(Target writer) {
        this.writer = writer;
    }

    /**
     * Returns the total number of characters written so far.
     *
     * @return character count including newlines
     */
    public long getCharCount() {
        return charCount;
    }

    /**
     * Writes a newline character and increments the character count.
     *
     * @throws IOException if the writer fails
     */
    final void writeNewline() throws IOException {
        writer.append('\n');
        charCount++;
    }

    /**
     * Writes the given line of SQL text and appends a newline.
     * Also increments the character count by the line length plus one (for newline).
     *
     * @param text the SQL text line
     * @throws IOException if the writer fails
     */
    final void writeLine(String text) throws IOException {
        // Counts UTF-16 chars rather than encoded bytes, so offsets index the text, not the file
        // bytes.
        writer.append(text);
        charCount += text.length();
        // writeLine("abc") advances the count by 4: three characters plus the newline.
        writeNewline();
    }

    /**
     * Closes the underlying output target.
     *
     * @throws IOException if an I/O error occurs while closing
     */
    public void close() throws IOException {
        writer.close();
    }
}
