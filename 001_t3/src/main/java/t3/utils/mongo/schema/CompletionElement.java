package t3.utils.mongo.schema;

import t3.utils.EnvironmentElement;

/**
 * One completion candidate: the name shown and matched, its kind (icon and ranking), the text that
 * replaces the typed prefix, the help text, the displayed signature, where in the element the
 * replacement starts and where the cursor goes relative to the end of the replacement.
 */
public class CompletionElement {

    private final String name;
    private final String type;
    private final String value;
    private final String description;
    private final String displayValue;
    private final int replacementStart;
    private final int cursorOffset;

    public CompletionElement(String name, String type, String value, String description, String displayValue,
            int replacementStart, int cursorOffset) {
        this.name = name;
        this.type = type;
        this.value = value;
        this.description = description;
        this.displayValue = displayValue;
        this.replacementStart = replacementStart;
        this.cursorOffset = cursorOffset;
    }

    /**
     * A signature key such as "find({|})" is inserted without the bar, with the cursor at the bar.
     * Other functions insert name(), with the cursor between the parentheses when the signature
     * lists parameters.
     */
    public static CompletionElement of(EnvironmentElement element) {
        String name = element.getName();
        String type = element.getType();
        String signature = element.getFunctionSignature();
        String key = element.getSignatureKey();
        String value = name;
        int cursorOffset = 0;
        if (key != null && !key.isEmpty()) {
            // For example, "find({|})" has the bar at 6 and inserts "find({})" of length 8. The
            // offset is -2, putting the cursor between the braces.
            int bar = key.indexOf('|');
            value = key.replace("|", "");
            if (bar >= 0) {
                // A key without a bar keeps offset 0, leaving the cursor after the inserted text.
                cursorOffset = bar - value.length();
            }
        } else if ("function".equals(type) && !name.contains("(")) {
            value = name + "()";
            // For example, signature "print(x)" gives -1 and puts the cursor inside the
            // parentheses. "print()" leaves it after them.
            if (signature != null && signature.contains("(") && !signature.contains("()")) {
                cursorOffset = -1;
            }
        }
        // An element without a signature is displayed by its name.
        String display = signature == null || signature.isEmpty() ? name : signature;
        // This factory always replaces from the start of the element.
        return new CompletionElement(name, type, value, element.getDescriptionJson(), display, 0, cursorOffset);
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    /** The inserted text; an element without one inserts its name. */
    public String getReplacementString() {
        // Checked here, so the constructor may receive a null or empty value.
        return value == null || value.isEmpty() ? name : value;
    }

    public String getAdditionalInfo() {
        return description;
    }

    public String getSignature() {
        return displayValue;
    }

    public int getReplacementStart() {
        return replacementStart;
    }

    public int getCursorOffset() {
        return cursorOffset;
    }

    @Override
    public String toString() {
        return name + " (" + type + ")";
    }
}
