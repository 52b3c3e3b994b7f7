package t3.utils.mongo.schema;

import java.util.List;

/**
 * The word typed before the cursor, the cursor position it ends at, and the elements that may
 * complete it.
 */
public class PrefixResult {

    private final String prefix;
    private final int prefixOffset;
    private final List<CompletionElement> elements;

    /**
     * The list is stored as passed, not copied, so later changes by the caller show through
     * getElements.
     */
    public PrefixResult(String prefix, int prefixOffset, List<CompletionElement> elements) {
        this.prefix = prefix;
        this.prefixOffset = prefixOffset;
        this.elements = elements;
    }

    public String getPrefix() {
        return prefix;
    }

    public int getPrefixOffset() {
        return prefixOffset;
    }

    public List<CompletionElement> getElements() {
        return elements;
    }
}
