package t3.utils.export;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

/**
 * String as data source
 */
public class StringContentSource implements ContentSource {
    /**
     * Text used as data source
     */
    private final String text;

    /**
     * Initializes the source from a string
     * @param text Text data
     */
    public StringContentSource(String text) {
        this.text = text;
    }

    /**
     * Opens a string reader
     * @return Reader for the string
     */
    @Override
    public Reader openReader() throws IOException {
        // Each call returns a fresh reader that starts at the beginning of the text.
        return new StringReader(text);
    }

    /**
     * Gets the length of the string
     * @return Length of the string
     */
    @Override
    public long getLength() {
        // This counts UTF-16 chars, not bytes, so it is measured differently from a file's length.
        return text.length();
    }
}
