package t3.utils.export.formatoptions;

import java.io.IOException;

/**
 * Where JSON export text is written.
 */
public interface TextSink {

    void write(String s) throws IOException;

    /**
     * Ends the current line. The writers call this rather than writing a line ending themselves.
     */
    void newline() throws IOException;
}
