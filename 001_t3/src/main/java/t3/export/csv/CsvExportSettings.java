/*
 * Holds the CSV wizard's choices as public, mutable fields with defaults (comma, double quote,
 * Windows line ends, nulls left empty, control characters escaped), and describe renders them as
 * one readable line per setting.
 */
package t3.export.csv;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The choices made in the CSV export wizard.
 */
public class CsvExportSettings implements Serializable {

    /**
     * The wizard hands this object around as Serializable step data, which CsvExportStep casts
     * back to this class.
     */
    private static final long serialVersionUID = 1L;

    public char delimiter = ',';
    public char encapsulator = '"';
    public boolean emptyNullFields = true;
    public boolean escapeControlChars = true;
    public boolean unixNewlines = false;

    /**
     * Must hold strings: describe casts it to List<String> and joins it.
     */
    public List chosenFields = new ArrayList();
    public List extraFields = new ArrayList();

    public boolean useClipboard = false;
    public String fileName = "";

    public CsvExportSettings() {
    }

    /**
     * Starts with every field chosen.
     */
    public CsvExportSettings(List allFields) {
        // A null list leaves chosenFields empty; otherwise it is copied, so later changes to
        // allFields do not alter the choice.
        if (allFields != null) {
            chosenFields = new ArrayList(allFields);
        }
    }

    public void describe(StringBuilder sb) {
        // A tab is written as backslash and t, so the summary shows a visible character; any other
        // delimiter is written as itself.
        sb.append("Delimiter: ").append(delimiter == '\t' ? "\\t" : String.valueOf(delimiter)).append('\n');
        sb.append("Encapsulator: ").append(encapsulator).append('\n');
        sb.append("Record separator: ").append(unixNewlines ? "Unix (\\n)" : "Windows (\\r\\n)").append('\n');
        sb.append("Escape control characters: ").append(escapeControlChars ? "yes" : "no").append('\n');
        sb.append("Leave null fields empty: ").append(emptyNullFields ? "yes" : "no").append('\n');
        sb.append("Fields: ").append(String.join(", ", (List<String>) chosenFields)).append('\n');
        // With the clipboard chosen, the file name is not shown.
        sb.append("Target: ").append(useClipboard ? "clipboard" : fileName).append('\n');
    }
}
