package t3.utils.bson2.parser.tree;

import t3.utils.bson2.script.parser.MemberAccess;

/**
 * One "name: value" property of an object literal: the name as written (quotes included), the
 * value's source text, and the property node.
 */
public class PropertyEntry {
    /**
     * Name text as parsed, so a quoted key keeps its quotes.
     */
    public final String key;
    public final String valueText;
    public final MemberAccess value;

    public PropertyEntry(String key, String valueText, MemberAccess value) {
        this.key = key;
        this.valueText = valueText;
        this.value = value;
    }

    @Override
    public String toString() {
        // Name and value source text, as "key: value".
        return key + ": " + valueText;
    }
}
