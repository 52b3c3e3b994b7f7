/*
 * One segment of diff text with a line number, a CollectionBar status and a word list. Its text
 * stays mutable through getTextBuilder, while equality, hashing and toString all depend on the
 * text alone.
 */
package t3.compare2;

import java.util.ArrayList;
import java.util.List;

public class DiffSegment {
    private final StringBuilder text = new StringBuilder();
    private final int lineNumber;
    private final CollectionBar status;
    private final List words = new ArrayList();

    public DiffSegment(int lineNumber) {
        this.lineNumber = lineNumber;
        // A segment built from a line number alone starts with empty text, no words and UNCHANGED
        // status.
        this.status = CollectionBar.UNCHANGED;
    }

    public DiffSegment(int lineNumber, String s, CollectionBar status,
            List words) {
        this.lineNumber = lineNumber;
        this.text.append(s);
        this.status = status;
        // The words are copied into this segment's own list, so later changes to the caller's list
        // are not seen; a null list throws.
        this.words.addAll(words);
    }

    /**
     * Appending through this builder changes equals and hashCode, so a segment must not be changed
     * while it is held in a hash set or used as a map key.
     */
    public StringBuilder getTextBuilder() {
        return text;
    }

    public String getText() {
        return text.toString();
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public CollectionBar getStatus() {
        return status;
    }

    public List getWords() {
        return words;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        DiffSegment that = (DiffSegment) obj;
        // Segments are equal when their text is equal.
        if(!getText().equals(that.getText())) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Only the text, not the line number, is considered.
        return getText().hashCode();
    }

    @Override
    public String toString() {
        return getText();
    }
}
