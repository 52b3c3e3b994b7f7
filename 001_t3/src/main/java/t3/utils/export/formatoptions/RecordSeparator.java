package t3.utils.export.formatoptions;

/**
 * The line endings offered between CSV records.
 */
public enum RecordSeparator {
    UNIX_LF("\n", "UNIX (\\n)"),
    WINDOWS_LF("\r\n", "Windows (\\r\\n)");

    /**
     * These exact characters are written after each record. The description shows them as escape
     * sequences.
     */
    private final String separator;
    private final String description;

    RecordSeparator(String separator, String description) {
        this.separator = separator;
        this.description = description;
    }

    public String getSeparator() {
        return separator;
    }

    public String getDescription() {
        return description;
    }
}
