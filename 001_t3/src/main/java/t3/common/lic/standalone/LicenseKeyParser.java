package t3.common.lic.standalone;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * Handles the text form of a standalone license key.
 */
public class LicenseKeyParser {

    private LicenseKeyParser() {
    }

    /**
     * Trims every line, drops empty lines and joins the rest with '\n', so a key pasted with other
     * line breaks or surrounding blanks reads the same. Null gives "".
     */
    public static String normalizeKey(String key) {
        if (key == null) {
            return "";
        }
        // \R matches \r\n, \n and \r alike, so a key pasted with Windows or old Mac line ends
        // splits the same way.
        return Arrays.stream(key.split("\\R"))
            .map(String::trim)
            .filter(line -> !line.isEmpty())
            .collect(Collectors.joining("\n"));
    }
}
