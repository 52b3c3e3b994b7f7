package app.utils.document;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import t3.utils.DefaultingMap;

/**
 * Constructs {@link RootDocument} instances from collections of {@link DocumentField}s.
 * <p>
 * The {@link DocumentField}s employ dot-notation to represent the position of the fields within the document.
 * Periods (.) separate each level in the structure that the field is nested in the Document object.
 * <p>
 * Depending on the {@link DocumentOptions} provided, dotted names are expanded into nested
 * {@link CollectionItem}s and {@link ArrayValue}s, or kept as flat field names.
 */
public class DocumentBuilder {
    // match an initial segment of a path, in two groups, group 1 is the first segment before the first period, group 2 is the rest
    private static final Pattern DOTTED_SEGMENT_PATTERN = Pattern.compile("^([^.]+)[.](.+)$");
    // match names that do not contain dots, unless possibly as intermixed array indexes
    private static final Pattern SAFE_NAME_PATTERN = Pattern.compile("^([^.$][^.]*([.]([0-9]+))*)?$");
    // match names that are composed solely of array indexes
    private static final Pattern ARRAY_INDEX_PATTERN = Pattern.compile("^[0-9]+([.]([0-9]+))*$");
    // match names that do not contain dots, except those in correct positions in 'path.to.field'
    private static final Pattern NAME_SEGMENT_PATTERN = Pattern.compile("^([^.$][^.]*([.]([^.$][^.]*))*)?$");

    protected final DocumentOptions rules;
    protected final boolean detectArrays;

    public DocumentBuilder(DocumentOptions rules) {
        this.rules = rules;
        // Any array mode other than DO_NOT_DETECT turns numeric segments into arrays.
        this.detectArrays = rules.getArrayMode() != ArrayMode.DO_NOT_DETECT;
    }

    public DocumentOptions getRules(){
        return rules;
    }

    /**
     * True for names made only of digit segments, such as "3" or "0.1", but not "a.0" or "-1".
     */
    private static boolean isArrayIndex(String quantum) {
        return ARRAY_INDEX_PATTERN.matcher(quantum).find();
    }

    /**
     * Create the proper prefixes of a dotted path.
     * For example, for an input "a.b.c", the output will be {"a","a.b"}
     * If there is no '.' in the input, it returns an empty Set.
     */
    static Set prefixesOf(String path) {
        // Each pass splits off the head before the first period, so "a.b.c" yields "a" and then
        // "a.b". An empty head, as in ".a", stops the loop.
        Set result = new HashSet();
        String prefixBase = "";
        for (String current = path; current != null; ) {
            Matcher m = DOTTED_SEGMENT_PATTERN.matcher(current);
            if (!m.find()) break;
            String w = m.group(1);
            current = m.group(2);
            prefixBase += prefixBase.isEmpty() ? w : "." + w;
            result.add(prefixBase);
        }
        return result;
    }

    /**
     * Returns the keys that occur more than once or, when includeSubs is set,
     * collide with a prefix of another key.
     */
    static Set findConflicts(Stream keys, boolean includeSubs) {
        // Reverse order puts every path before its own prefixes, e.g. "a.b" before "a". A key
        // already seen as a full key or recorded as a live prefix is an offender, so {"a", "a.b"}
        // reports "a" and {"x", "x"} reports "x". Without includeSubs only exact duplicates are
        // reported.
        HashSet live_paths = new HashSet();
        HashSet non_prefixes = new HashSet();
        LinkedHashSet offenders = new LinkedHashSet();
        keys.sorted(Comparator.reverseOrder()).forEach(path -> {
            if (!non_prefixes.contains(path) && !live_paths.contains(path)) {
                non_prefixes.add(path);  // Adding first gives self-exclusion for free
                if (!includeSubs) return;  // if !includeSubs no more checks required
                Set prefixes = prefixesOf((String) path);
                if (prefixes.stream().anyMatch(non_prefixes::contains))
                    offenders.add(path);
                else
                    live_paths.addAll(prefixes);
            } else {
                offenders.add(path);
            }
        });
        return offenders;
    }


    /**
     * Check whether a collection of dot-notation flattened field names
     * will create a valid nested structure when reconstructed to
     * an object tree.
     * <p>
     * Example of valid dot-notation: {@code { "aaa" : { "bbb" : { "ccc" : "flat field" } } }}
     * <p>
     * Example of invalid dot-notation: {@code { "aaa.bbb.ccc" : "flat field" }}
     * </p>
     *
     * @param names The names to be validated
     * @throws InvalidFieldNameException If the names cannot create a valid object tree
     */
    public void validate(Collection names) throws InvalidFieldNameException {
        // Copied so that removing sorted-out names leaves the caller's collection untouched. The
        // elements must be Strings.
        Collection<String> remaining = new ArrayList<>(names);
        boolean checkSubs = rules.isIncludeSubs();
        // Names starting with "$" are rejected under every option.
        List dollars = remaining.stream().filter(k -> k.startsWith("$")).collect(Collectors.toList());
        remaining.removeAll(dollars);
        List dotted = Collections.EMPTY_LIST, indexes = Collections.EMPTY_LIST;
        // Arrays are detected but sub-documents are not, so periods are allowed only before
        // numeric segments: "a.0.1" passes and "a.b" fails.
        if (detectArrays && !checkSubs) {
            indexes = remaining.stream().filter(k -> !SAFE_NAME_PATTERN.matcher(k).find()).collect(Collectors.toList());
            remaining.removeAll(indexes);
        } else if (!checkSubs) {
            dotted = remaining.stream().filter(k -> k.contains(".")).collect(Collectors.toList());  // fast check
            remaining.removeAll(dotted);
        } else {
            // With sub-documents allowed, names with an empty segment or a segment starting with
            // "$" are rejected along with the "$" names.
            remaining.stream().filter(k -> !NAME_SEGMENT_PATTERN.matcher(k).find()).forEach(dollars::add);
            remaining.removeAll(dollars);
        }
        // Only names that passed the shape checks are tested for duplicates and prefix collisions.
        Set offenders = findConflicts(remaining.stream(), rules.isIncludeSubs());
        remaining.removeAll(offenders);
        // All categories are collected before throwing, so the exception lists every bad name at
        // once.
        if (!Stream.of(dotted, indexes, dollars, offenders).allMatch(Collection::isEmpty))
            throw new InvalidFieldNameException(dollars, dotted, indexes, offenders);
    }

    /**
     * Given fields with names in dot-notation, create a nested structure
     * of {@link DocumentField}s within a {@link RootDocument}.
     * If the structure cannot be built, the fields are added to the document unchanged.
     */
    public RootDocument unflatten(List fields) {
        // With neither sub-documents nor arrays, the fields are appended flat. A
        // NoSuchElementException from buildTree falls back to the same flat append.
        if (rules.isIncludeSubs() || detectArrays)
            try {
                RootDocument doc = new RootDocument();
                buildTree(fields).getChildren().forEach((Consumer<DocumentField>) doc::append);
                return doc;
            } catch (NoSuchElementException ignore) {
            }
        RootDocument doc = new RootDocument();
        fields.forEach((Consumer<DocumentField>) doc::append);
        return doc;
    }

    /**
     * Build a tree of DocumentFields based on the rules of the DocumentOptions.
     * Nested structures (e.g. objects and arrays) are represented using CompositeFields, and
     * Field renaming anomalies are resolved as dictated by the DocumentOptions.
     * <p>
     * Throws a NoSuchElement Exception on anomalies that cannot be resolved
     *
     * @param fields a collection of DocumentFields
     * @return a composite field constructed according to the DocumentOptions
     * @throws java.util.NoSuchElementException
     */
    @SuppressWarnings("unchecked")
    protected CompositeField buildTree(List fields) throws NoSuchElementException {
        // Insertion-ordered, so the result keeps the order of first appearance. A later duplicate
        // name replaces the value but keeps the first position.
        Map<String, DocumentField> confirmed = new LinkedHashMap<>(fields.size());
        Map groups = new DefaultingMap(new LinkedHashMap(), key -> new ArrayList()); // creates an empty list for each new key

        // Fields are renamed in place to the part after their first period, so the caller's field
        // objects change.
        for (DocumentField field : (List<DocumentField>) fields) {
            Matcher m = DOTTED_SEGMENT_PATTERN.matcher(field.getName());
            if (m.find()) {
                String prefix = m.group(1), rest = m.group(2);
                // A name is split only when sub-documents are allowed or the remainder is an array
                // index. For example, "a.b.c" goes to group "a" as "b.c"; with arrays only, "a.0"
                // goes to group "a" as "0" while "a.b" stays whole.
                if (rules.isIncludeSubs() || (detectArrays && isArrayIndex(rest))) {
                    field.setName(rest);
                    ((List) groups.get(prefix)).add(field);
                    continue;
                }
            }
            confirmed.put(field.getName(), field);  // last card wins
        }
        for (Map.Entry entry : (Set<Map.Entry>) groups.entrySet()) {
            String name = (String) entry.getKey();
            List docs = (List) entry.getValue();
            if (!rules.isIncludeSubs() && !detectArrays) {
                docs.forEach((Consumer<DocumentField>) f -> {
                    f.setName(name + "." + f.getName());
                    confirmed.put(f.getName(), f);
                });
                continue;
            }
            DocumentField doc;
            try {
                // Each group is built recursively from its renamed fields.
                doc = buildTree(docs);
                // && binds tighter than ||. A group is refused if it became an array without array
                // detection, or an object without sub-documents. Its fields then get their full
                // dotted names back.
                if (!detectArrays && doc instanceof ArrayValue || !rules.isIncludeSubs() && doc instanceof CollectionItem)
                    throw new NoSuchElementException();
            } catch (NoSuchElementException e) {
                docs.forEach((Consumer<DocumentField>) f -> {
                    f.setName(name + "." + f.getName());
                    confirmed.put(f.getName(), f);
                });
                continue;
            }
            // Groups are built with an empty name, and the group key names them here.
            doc.setName(name);
            confirmed.put(name, doc);
        }
        // If every key is an index, this level becomes an array. An empty level also passes
        // allMatch and yields an empty array.
        if (detectArrays && confirmed.keySet().stream().allMatch(DocumentBuilder::isArrayIndex)) {
            Map<Integer, DocumentField> indexed = new HashMap<>();
            // Leading zeros collapse: "01" and "1" both map to 1, and the later one wins. An index
            // beyond int range cannot be built here, and the caller falls back to flat fields.
            try {
                confirmed.values().forEach(docField -> indexed.put(Integer.parseInt(docField.getName()), docField));
            } catch (NumberFormatException e) {
                throw new NoSuchElementException();
            }
            ArrayValue array = new ArrayValue("");
            switch (rules.getArrayMode()) {
                case SQUASH:
                    // Sorted by index with gaps closed, so indexes 0, 2 and 5 give three elements.
                    indexed.entrySet().stream()
                            .sorted(Comparator.comparing(Map.Entry::getKey))
                            .map(Map.Entry::getValue)
                            .forEach(array::addElement);
                    break;
                case REMOVE_EMPTY:
                    // Same as SQUASH, but empty elements are also dropped.
                    indexed.entrySet().stream()
                            .sorted(Comparator.comparing(Map.Entry::getKey))
                            .map(Map.Entry::getValue)
                            .filter(DocumentField::isNotEmpty)
                            .forEach(array::addElement);
                    break;
                case EXACT:
                    // Gaps become NULL fields up to the highest index, so indexes 0 and 2 give
                    // three elements with a NULL in the middle. A large index creates that many
                    // elements.
                    for (int i = 0; !indexed.isEmpty(); ) {
                        DocumentField v = indexed.remove(i++);
                        if (v == null) v = new DocumentField("", FieldType.NULL, null);
                        array.addElement(v);
                    }
                    break;
                default:
                    // Any other mode cannot be built here, and the caller falls back to flat
                    // fields.
                    throw new NoSuchElementException();
            }
            return array;
        }
        // Otherwise this level is an object, and the caller sets its name.
        CollectionItem newItem = new CollectionItem("");
        confirmed.values().forEach(newItem::append);
        return newItem;
    }

}
