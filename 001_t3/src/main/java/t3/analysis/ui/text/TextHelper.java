package t3.analysis.ui.text;

/**
 * Text helpers for the analysis views.
 */
public final class TextHelper {

    private TextHelper() {
    }

    /** One line of text for a tree cell: line breaks and tabs become spaces; null becomes "". */
    public static String normalize(String text) {
        if (text == null) {
            return "";
        }
        // "\r\n" is replaced first so a Windows line break becomes one space, not two.
        return text.replace("\r\n", " ").replace('\r', ' ').replace('\n', ' ').replace('\t', ' ');
    }
}
