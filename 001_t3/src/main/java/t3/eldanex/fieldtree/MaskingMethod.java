/*
 * Masks values inside a document, one masking method per constant. apply walks the node's field
 * path from below the tree root into the document, expanding arrays element by element. It checks
 * each field found against getSupportedTypes. A supported field is then removed, emptied or given
 * the value demoApply computes from the node's TransformationConfig. Unsupported or unchanged
 * fields are reported through MaskingSupport, and the randomised methods all draw from one shared
 * Random.
 */
package t3.eldanex.fieldtree;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bson.types.Decimal128;
import org.bson.types.ObjectId;

import app.utils.document.ArrayValue;
import app.utils.document.RootDocument;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.utils.sqlexport.model.ColumnType;
import t3.utils.sqlexport.model.ColumnTypes;
import t3.utils.sqlexport.model.ExportField;
import t3.utils.sqlexport.model.ExportFieldCatalog;

/**
 * The ways a field value can be masked. toString gives the description, which is also the form
 * saved with a masking configuration (fromString reads it back).
 */
public enum MaskingMethod {
    NOT_MASKED("Not masked"),
    NULL_OUT("Null out"),
    EXCLUDE_FIELD("Exclude field"),
    SHOW_ONLY_FIRST_CHARACTERS("Show only first characters"),
    SHOW_ONLY_LAST_CHARACTERS("Show only last characters"),
    SCRAMBLE_CHARACTERS("Scramble characters"),
    MASK_ENTIRE_STRING("Mask entire string"),
    MASK_STRING_BY_REGEX("Mask string by RegEx"),
    MASK_ENTIRE_STRING_BY_FIXED_VALUE("Replace by fixed string"),
    SUBSTITUTE_ENTIRE_NUMERIC_VALUE("Substitute entire numeric value"),
    ADD_PERCENTAGE_TO_NUMBER("Add percentage to number"),
    SUBTRACT_PERCENTAGE_FROM_NUMBER("Subtract percentage from number"),
    RANDOM_DATE("Random date"),
    FIXED_DATE("Fixed date"),
    NEGATE_BOOLEAN_VALUE("Negate boolean value"),
    SUBSTITUTE_ENTIRE_BOOLEAN_VALUE("Substitute entire boolean value"),
    EMPTY_ARRAY("Empty array"),
    GENERATE_NEW_OBJECT_ID("Generate new ObjectId");

    /**
     * mask(n) repeats this character n times to hide n characters.
     */
    private static final char MASK_CHAR = '*';
    /**
     * Shared by all constants: shuffling, random percentages, random dates and boolean negation
     * all draw from this one generator.
     */
    private static final Random RANDOM = new Random();

    private final String description;

    MaskingMethod(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return description;
    }

    /**
     * Reads a description (as toString gives it) or a constant name.
     */
    public static MaskingMethod fromString(String text) {
        for (MaskingMethod m : values()) {
            // Both forms are accepted, so "Null out" and "NULL_OUT" both give NULL_OUT; null or an
            // unknown text ends in IllegalArgumentException.
            if (m.description.equals(text) || m.name().equals(text))
                return m;
        }
        throw new IllegalArgumentException("Unknown masking method: " + text);
    }

    /**
     * The column types whose values this method can mask.
     */
    public Set getSupportedTypes() {
        Set types = new HashSet();
        // The first three methods accept every type, including ANY and the array type. A constant
        // left out of this switch gets an empty set, so apply would log each of its fields as
        // unsupported.
        switch (this) {
            case NOT_MASKED:
            case NULL_OUT:
            case EXCLUDE_FIELD:
                types.addAll(MaskingSupport.stringTypes);
                types.addAll(MaskingSupport.numericTypes);
                types.addAll(MaskingSupport.dateTypes);
                types.addAll(MaskingSupport.otherTypes);
                types.add(ColumnTypes.BOOLEAN);
                types.add(ColumnTypes.OBJECT_ID);
                types.add(ExportFieldCatalog.arrayType());
                types.add(ColumnTypes.ANY);
                break;
            case SHOW_ONLY_FIRST_CHARACTERS:
            case SHOW_ONLY_LAST_CHARACTERS:
            case SCRAMBLE_CHARACTERS:
            case MASK_ENTIRE_STRING:
            case MASK_STRING_BY_REGEX:
            case MASK_ENTIRE_STRING_BY_FIXED_VALUE:
                types.addAll(MaskingSupport.stringTypes);
                break;
            case SUBSTITUTE_ENTIRE_NUMERIC_VALUE:
            case ADD_PERCENTAGE_TO_NUMBER:
            case SUBTRACT_PERCENTAGE_FROM_NUMBER:
                types.addAll(MaskingSupport.numericTypes);
                break;
            case RANDOM_DATE:
            case FIXED_DATE:
                types.addAll(MaskingSupport.dateTypes);
                break;
            case NEGATE_BOOLEAN_VALUE:
            case SUBSTITUTE_ENTIRE_BOOLEAN_VALUE:
                types.add(ColumnTypes.BOOLEAN);
                break;
            case EMPTY_ARRAY:
                types.add(ExportFieldCatalog.arrayType());
                break;
            case GENERATE_NEW_OBJECT_ID:
                types.add(ColumnTypes.OBJECT_ID);
                break;
        }
        // A new read-only set is built on each call, and apply calls this once per field found.
        return Collections.unmodifiableSet(types);
    }

    /**
     * Masks, in the document, every field the node stands for. A field whose type this method
     * does not support is logged and left as it is.
     */
    public void apply(RootDocument document, MaskingNode node) {
        // Returning before the lookup means unmasked nodes produce no unsupported-type log
        // entries.
        if (this == NOT_MASKED)
            return;

        // The node's path gives one field per matching document position, so a path through an
        // array yields one field per element.
        for (DocumentField field : findFields(document, pathOf(node))) {
            ColumnType type = ExportField.columnTypeOf(field, false);
            if (!getSupportedTypes().contains(type)) {
                MaskingSupport.logUnsupported(this, document, field);
                continue;
            }

            if (this == EXCLUDE_FIELD) {
                // Excluding removes the field from its parent instead of changing its value.
                removeField(field);
            } else if (this == EMPTY_ARRAY) {
                if (field instanceof ArrayValue) {
                    // Walks a copy of the elements, so removing them does not alter the list being
                    // iterated.
                    for (Object element : new ArrayList(((ArrayValue) field).getElements()))
                        ((ArrayValue) field).removeElement((DocumentField) element);
                }
            } else {
                // The old value is kept so logIfUnchanged can compare it with the new one.
                Object previousValue = field.getValue();
                Object newValue = demoApply(previousValue, node.getTransformation(), type);
                field.setValue(newValue);
                // Besides the null value, the field type is set to NULL so value and type agree.
                if (this == NULL_OUT)
                    field.setFieldType(FieldType.NULL);
                MaskingSupport.logIfUnchanged(document, field, previousValue, newValue, node.isWarnWhenUnmasked());
            }
        }
    }

    /**
     * The masked form of one value of the given type, with the options in the config.
     */
    public Object demoApply(Object value, TransformationConfig config, ColumnType type) {
        // Each option case casts config.getTransformation(this) to its own option class; any other
        // class there ends in ClassCastException.
        switch (this) {
            case NOT_MASKED:
                return value;
            case NULL_OUT:
            case EXCLUDE_FIELD:
                return null;
            case SHOW_ONLY_FIRST_CHARACTERS: {
                String s = String.valueOf(value);
                int n = ((ShowFirstCharsOption) config.getTransformation(this)).getShowFirstCharsValue();
                // Example: "secret" with n = 2 gives "se****". An n at or above the length returns
                // the text unchanged, and a negative n counts as 0, masking all of it.
                return n >= s.length() ? s : s.substring(0, Math.max(n, 0)) + mask(s.length() - Math.max(n, 0));
            }
            case SHOW_ONLY_LAST_CHARACTERS: {
                String s = String.valueOf(value);
                int n = ((ShowLastCharsOption) config.getTransformation(this)).getShowLastCharsValue();
                // Example: "secret" with n = 2 gives "****et".
                return n >= s.length() ? s : mask(s.length() - Math.max(n, 0)) + s.substring(s.length() - Math.max(n, 0));
            }
            case SCRAMBLE_CHARACTERS: {
                List<Character> chars = new ArrayList<>();
                for (char c : String.valueOf(value).toCharArray())
                    chars.add(c);
                // Shuffling keeps the length and the characters, and can give back the original
                // order.
                Collections.shuffle(chars, RANDOM);
                StringBuilder sb = new StringBuilder();
                chars.forEach(sb::append);
                return sb.toString();
            }
            case MASK_ENTIRE_STRING:
                return mask(String.valueOf(value).length());
            case MASK_STRING_BY_REGEX: {
                PatternOption option = (PatternOption) config.getTransformation(this);
                // The pattern is compiled on every call; an invalid pattern throws
                // PatternSyntaxException.
                Matcher m = Pattern.compile(option.getPatternValue(), regexFlags(option.getFlagsValue()))
                        .matcher(String.valueOf(value));
                StringBuffer sb = new StringBuffer();
                while (m.find())
                    m.appendReplacement(sb, mask(m.group().length()));
                m.appendTail(sb);
                return sb.toString();
            }
            case MASK_ENTIRE_STRING_BY_FIXED_VALUE: {
                String fixed = ((FixedValueMask) config.getTransformation(this)).getFixedValue();
                // A missing fixed value gives an empty string.
                return fixed == null ? "" : fixed;
            }
            case SUBSTITUTE_ENTIRE_NUMERIC_VALUE:
                return asNumberOf(value, ((NumericSubstitutionOption) config.getTransformation(this)).getNumericSubstitutionValue());
            case ADD_PERCENTAGE_TO_NUMBER: {
                MaskingOptions o = (MaskingOptions) config.getTransformation(this);
                int percentage = o.isUseAddFixedPercentage()
                        ? o.getAddFixedPercentage()
                        : randomBetween(o.getAddRandomPercentageMin(), o.getAddRandomPercentageMax());
                // Example: Integer 200 with 10 percent gives 200 * 110 / 100 = 220.0, returned as
                // Integer 220.
                return asNumberOf(value, toDouble(value) * (100 + percentage) / 100.0);
            }
            case SUBTRACT_PERCENTAGE_FROM_NUMBER: {
                SubtractPercentageTransformation o = (SubtractPercentageTransformation) config.getTransformation(this);
                int percentage = o.getUseSubtractFixedPercentage()
                        ? o.getSubtractFixedPercentage()
                        : randomBetween(o.getSubtractRandomPercentageMin(), o.getSubtractRandomPercentageMax());
                // Example: Long 200 with 25 percent gives 200 * 75 / 100 = 150.0, returned as Long
                // 150.
                return asNumberOf(value, toDouble(value) * (100 - percentage) / 100.0);
            }
            case RANDOM_DATE: {
                RandomDateOption o = (RandomDateOption) config.getTransformation(this);
                long from = o.getRandomInfDate().getTime();
                long to = o.getRandomSupDate().getTime();
                // Picks a time from the lower bound up to, but not including, the upper bound;
                // when the upper bound is not after the lower, the lower bound is returned.
                return new Date(to <= from ? from : from + (long) (RANDOM.nextDouble() * (to - from)));
            }
            case FIXED_DATE:
                return ((FixedDateOption) config.getTransformation(this)).getFixedDate();
            case NEGATE_BOOLEAN_VALUE: {
                int factor = ((RandomFactorOption) config.getTransformation(this)).getRandomFactor();
                boolean b = value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
                // nextInt(100) yields 0 to 99, so the factor is the percent chance of flipping: 30
                // flips about three times in ten, 0 never, 100 always. A non-Boolean value is true
                // only for the text "true", in any case.
                return RANDOM.nextInt(100) < factor ? !b : b;
            }
            case SUBSTITUTE_ENTIRE_BOOLEAN_VALUE:
                return ((BooleanSubstitutionSetting) config.getTransformation(this)).getBooleanSubstitution();
            case EMPTY_ARRAY:
                // apply empties arrays in place and does not call this method for EMPTY_ARRAY.
                return new ArrayList();
            case GENERATE_NEW_OBJECT_ID:
                return new ObjectId();
            // Every constant has its own case, so this returns the value unchanged only for a
            // constant added later without one.
            default:
                return value;
        }
    }

    private static String mask(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++)
            sb.append(MASK_CHAR);
        return sb.toString();
    }

    private static int regexFlags(String flags) {
        int result = 0;
        if (flags == null)
            return result;
        // Each letter adds one flag, so "im" gives CASE_INSENSITIVE | MULTILINE; other letters are
        // ignored.
        if (flags.contains("i")) result |= Pattern.CASE_INSENSITIVE;
        if (flags.contains("m")) result |= Pattern.MULTILINE;
        if (flags.contains("s")) result |= Pattern.DOTALL;
        if (flags.contains("x")) result |= Pattern.COMMENTS;
        return result;
    }

    private static int randomBetween(int a, int b) {
        int low = Math.min(a, b);
        int high = Math.max(a, b);
        // Both ends are included and the order of the arguments does not matter: (10, 5) gives a
        // value from 5 to 10.
        return low + RANDOM.nextInt(high - low + 1);
    }

    private static double toDouble(Object value) {
        if (value instanceof Decimal128)
            return ((Decimal128) value).bigDecimalValue().doubleValue();
        if (value instanceof Number)
            return ((Number) value).doubleValue();
        // Other values are parsed from their text; non-numeric text throws NumberFormatException.
        return Double.parseDouble(String.valueOf(value));
    }

    /**
     * The number in the numeric class of the original value.
     */
    private static Object asNumberOf(Object original, double number) {
        // Math.round rounds half up, so 2.5 becomes 3. Number classes not listed here come back as
        // Double.
        if (original instanceof Integer)
            return (int) Math.round(number);
        if (original instanceof Long)
            return Math.round(number);
        // The value goes through a double, so it keeps only double precision.
        if (original instanceof Decimal128)
            return new Decimal128(BigDecimal.valueOf(number));
        return number;
    }

    /**
     * The field names from below the tree root down to the node.
     */
    private static List<String> pathOf(MaskingNode node) {
        List<String> path = new ArrayList<>();
        // Stops at the node without a parent, so the root's name is left out: root, address, city
        // gives [address, city].
        for (MaskingNode n = node; n != null && n.getParent() != null; n = n.getParent())
            path.add(0, n.getField().getName());
        return path;
    }

    /**
     * The fields at the path; a segment under an array is looked up in each of its elements.
     */
    private static List<DocumentField> findFields(RootDocument document, List<String> path) {
        List<DocumentField> current = new ArrayList<>();
        // The search starts at the document itself, which stands for the tree root.
        current.add(document);
        for (String name : path) {
            List<DocumentField> next = new ArrayList<>();
            for (DocumentField f : current)
                collectChild(f, name, next);
            current = next;
        }
        // An empty path, as for the root node, finds nothing, so the whole document is never
        // masked.
        return path.isEmpty() ? new ArrayList<>() : current;
    }

    private static void collectChild(DocumentField parent, String name, List<DocumentField> out) {
        if (parent instanceof ArrayValue) {
            // Nested arrays are expanded recursively, so [items, price] over an items array of
            // three documents can give three price fields.
            for (Object element : ((ArrayValue) parent).getElements())
                collectChild((DocumentField) element, name, out);
        } else {
            // Elements or documents without the name add nothing.
            DocumentField child = parent.getChild(name);
            if (child != null)
                out.add(child);
        }
    }

    private static void removeField(DocumentField field) {
        DocumentField parent = field.getParent();
        // A field whose parent is neither an array nor a CollectionItem is left in place.
        if (parent instanceof ArrayValue)
            ((ArrayValue) parent).removeElement(field);
        else if (parent instanceof app.utils.document.CollectionItem)
            ((app.utils.document.CollectionItem) parent).removeChild(field);
    }
}
