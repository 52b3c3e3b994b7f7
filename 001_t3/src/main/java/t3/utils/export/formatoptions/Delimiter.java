/*
 * Lists the CSV field delimiters on offer, each pairing the character placed between fields with a
 * readable label; the tab's label is a word because the character itself is invisible.
 */
package t3.utils.export.formatoptions;

/**
 * The field delimiters offered for CSV files.
 */
public enum Delimiter {
    COMMA(',', "Comma (,)"),
    SEMICOLON(';', "Semicolon (;)"),
    TAB('\t', "Tab"),
    SPACE(' ', "Space"),
    DOT('.', "Dot (.)"),
    AMPERSAND('&', "Ampersand (&)"),
    DASH('-', "Dash (-)"),
    SLASH('/', "Slash (/)");

    private final char delimiter;
    private final String description;

    Delimiter(char delimiter, String description) {
        this.delimiter = delimiter;
        this.description = description;
    }

    public char getDelimiter() {
        return delimiter;
    }

    public String getDescription() {
        return description;
    }
}
