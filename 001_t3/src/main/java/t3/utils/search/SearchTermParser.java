package t3.utils.search;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Splits search text and names into lower-case words, at white space and at the dots of a path
 * such as "db.collection".
 */
public class SearchTermParser {

    public List<String> parse(String text) {
        List<String> words = new ArrayList<>();
        if (text != null) {
            // The root locale keeps lower-casing the same in every user locale. ".a b" splits to
            // "", "a", "b"; the empty word is dropped.
            for (String word : text.toLowerCase(Locale.ROOT).split("[\\s.]+")) {
                if (!word.isEmpty()) {
                    words.add(word);
                }
            }
        }
        return words;
    }
}
