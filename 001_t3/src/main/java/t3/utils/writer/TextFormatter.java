/*
 * Defines the hooks a text writer relies on. Subclasses supply lineSeparator and indentation,
 * while increaseIndent, decreaseIndent and onFinish do nothing unless overridden. The class also
 * carries mutable bookkeeping: an indent level, an item count, a raw list of items, and two raw
 * maps, keyed by arbitrary objects, for positions and lengths.
 */
package t3.utils.writer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class TextFormatter {
    public abstract String lineSeparator();
    public abstract String indentation();
    public void increaseIndent() {
        // no action by default
    }
    public void decreaseIndent() {
        // no action by default
    }
    public void onFinish() {
        // no action by default
    }

    /**
     * indentLevel is a separate counter. The default indent hooks leave it alone, and
     * IndentedWriter tracks its own depth field instead.
     */
    private int indentLevel = 0;
    public int getIndentLevel() {
        return indentLevel;
    }
    public void setIndentLevel(int indentLevel) {
        this.indentLevel = indentLevel;
    }

    private int itemCount = 0;
    public int getItemCount() {
        return itemCount;
    }
    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    private ArrayList items = new ArrayList();
    public ArrayList getItems() {
        return items;
    }

    private Map positions = new HashMap();
    private Map lengths = new HashMap();
    public Map getPositions() {
        return positions;
    }
    public Map getLengths() {
        return lengths;
    }

    public void putPosition(Object object, int position) {
        positions.put(object, position);
    }
    public void putLength(Object object, int length) {
        lengths.put(object, length);
    }

    public void appendTo(StringBuilder builder, String value) {
        builder.append(value);
    }
}
