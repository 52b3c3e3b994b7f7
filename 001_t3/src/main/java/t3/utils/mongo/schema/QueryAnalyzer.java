package t3.utils.mongo.schema;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import t3.utils.EnvironmentElement;
import t3.utils.shell.MongoShell;

/**
 * Works out what can complete the word before the cursor in shell text: members of the value a
 * chain evaluates to (typed through ShellCompletions), field names of the queried collection in
 * query documents, and globals, constructors and helpers at the top level. The hooks
 * fillCompletions and collectCompletions supply the field names and may be overridden.
 */
public class QueryAnalyzer {

    private static final Pattern USE_COMMAND = Pattern.compile("(?s).*(^|[\\n;])\\s*use\\s+$");

    private final MongoShell shell;
    private ShellMetadataSource context;
    private Supplier helperEntriesSupplier;

    public QueryAnalyzer() {
        this(null);
    }

    public QueryAnalyzer(MongoShell shell) {
        this.shell = shell;
    }

    public void setContext(ShellMetadataSource context) {
        this.context = context;
    }

    public ShellMetadataSource getContext() {
        return context;
    }

    protected ShellMetadataSource getMetadataSource() {
        return context;
    }

    /** Extra helpers (a List of EnvironmentElement) offered at the start of a statement. */
    public void setHelperEntriesSupplier(Supplier helperEntriesSupplier) {
        this.helperEntriesSupplier = helperEntriesSupplier;
    }

    public void dispose() {
        context = null;
        helperEntriesSupplier = null;
    }

    /**
     * Evaluates a chain to the member types it yields and the database and collection it works on.
     * A root name found in the preamble (variable name to code) stands for that code.
     */
    public static QueryInfo analyze(QueryType type, ShellMetadataSource source, Map<String, String> preamble) {
        if (type == null) {
            return null;
        }
        List<QueryType.Segment> segments = type.getSegments();
        QueryType.Segment root = segments.get(0);
        Set<String> types = new LinkedHashSet<>();
        String database = null;
        String collection = null;
        if (preamble != null && !root.isCall() && preamble.containsKey(root.getName())) {
            Map<String, String> rest = new HashMap<>(preamble);
            rest.remove(root.getName());
            QueryInfo inner = analyze(QueryType.fromCode(preamble.get(root.getName())), source, rest);
            if (inner != null) {
                types.addAll(inner.getHints());
                database = inner.getDatabase();
                collection = inner.getCollection();
            }
        } else if (!root.isCall()) {
            types.addAll(rootTypes(root.getName()));
        }
        for (int i = 1; i < segments.size(); i++) {
            QueryType.Segment segment = segments.get(i);
            Set<String> next = new LinkedHashSet<>();
            for (String current : types) {
                if (segment.isCall()) {
                    Map members = (Map) ShellCompletions.MEMBERS_BY_TYPE.get(current);
                    if (members != null && members.containsKey(segment.getName())) {
                        next.addAll((Collection<String>) members.get(segment.getName()));
                        String argument = segment.getStringArgument();
                        if (argument != null && "getCollection".equals(segment.getName())) {
                            collection = argument;
                        } else if (argument != null && ("getSiblingDB".equals(segment.getName())
                                || "getSisterDB".equals(segment.getName()) || "getDB".equals(segment.getName()))) {
                            database = argument;
                        }
                    }
                } else if (("database".equals(current) || "collection".equals(current))
                        && !hasMember(current, segment.getName())) {
                    // db.users is the collection users, and db.users.archive the collection users.archive
                    next.add("collection");
                    collection = "database".equals(current) ? segment.getName() : collection + "." + segment.getName();
                }
            }
            types = next;
        }
        return new QueryInfo(types, database, collection);
    }

    private static Set<String> rootTypes(String name) {
        Set<String> types = new LinkedHashSet<>();
        for (EnvironmentElement element : membersOf("root")) {
            if (element.getName().equals(name)) {
                if ("object".equals(element.getType())) {
                    types.add("root." + name);
                } else if ("database".equals(element.getType())) {
                    types.add("database");
                }
            }
        }
        return types;
    }

    private static boolean hasMember(String type, String name) {
        for (EnvironmentElement element : membersOf(type)) {
            if (element.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    private static List<EnvironmentElement> membersOf(String type) {
        List<EnvironmentElement> members = (List<EnvironmentElement>) ShellCompletions.ROOT_MEMBERS.get(type);
        return members == null ? new ArrayList<>() : members;
    }

    /**
     * The completions for the word ending at cursor, or null when nothing can complete it there.
     */
    public PrefixResult computePrefix(String text, int cursor) {
        if (text == null) {
            return null;
        }
        int end = Math.max(0, Math.min(cursor, text.length()));
        String before = text.substring(0, end);

        // One pass over the text: which brackets are still open, and whether a string is
        int[] openOf = new int[before.length()];
        Deque<Integer> open = new ArrayDeque<>();
        char quote = 0;
        int stringStart = -1;
        for (int i = 0; i < before.length(); i++) {
            char c = before.charAt(i);
            openOf[i] = -1;
            if (quote != 0) {
                if (c == '\\') {
                    i++;
                    if (i < before.length()) {
                        openOf[i] = -1;
                    }
                } else if (c == quote) {
                    quote = 0;
                    stringStart = -1;
                }
            } else if (c == '"' || c == '\'' || c == '`') {
                quote = c;
                stringStart = i;
            } else if (c == '(' || c == '[' || c == '{') {
                open.push(i);
            } else if ((c == ')' || c == ']' || c == '}') && !open.isEmpty()) {
                openOf[i] = open.pop();
            }
        }
        boolean inString = quote != 0;

        int start = end;
        while (start > 0 && QueryType.isIdentifierPart(before.charAt(start - 1))) {
            start--;
        }
        String prefix = before.substring(start);
        List<EnvironmentElement> elements = new ArrayList<>();

        if (inString || (!open.isEmpty() && before.charAt(open.peek()) == '{')) {
            return fieldCompletions(before, openOf, open, inString, stringStart, start, prefix);
        }

        if (start > 0 && before.charAt(start - 1) == '.') {
            int chainStart = chainStart(before, openOf, start - 1);
            QueryInfo info = analyze(QueryType.fromCode(before.substring(chainStart, start - 1)), context, null);
            if (info == null) {
                return null;
            }
            for (String hint : info.getHints()) {
                elements.addAll(membersOf(hint));
                elements.addAll(environment(hint));
                if ("database".equals(hint) && context != null) {
                    List names = info.getDatabase() == null ? context.listCollections("db")
                            : context.listCollectionsInDatabase(info.getDatabase());
                    if (names != null) {
                        for (EnvironmentElement name : (List<EnvironmentElement>) names) {
                            elements.add(new EnvironmentElement(name.getName(), "collection"));
                        }
                    }
                }
            }
            return result(prefix, end, elements);
        }

        String statement = before.substring(0, start);
        if (USE_COMMAND.matcher(statement).matches()) {
            if (context != null && context.listDatabases() != null) {
                elements.addAll(context.listDatabases());
            }
            return result(prefix, end, elements);
        }
        if (open.isEmpty() && statement.replaceAll("(?s).*[\\n;]", "").trim().isEmpty()) {
            elements.addAll((List<EnvironmentElement>) ShellCompletions.SHELL_HELPERS);
            if (helperEntriesSupplier != null && helperEntriesSupplier.get() != null) {
                elements.addAll((List<EnvironmentElement>) helperEntriesSupplier.get());
            }
        }
        elements.addAll(membersOf("root"));
        elements.addAll(environment("root"));
        elements.addAll((List<EnvironmentElement>) ShellCompletions.BSON_CONSTRUCTORS);
        return result(prefix, end, elements);
    }

    /** Field names (and operators) inside the argument documents of a call on a collection. */
    private PrefixResult fieldCompletions(String before, int[] openOf, Deque<Integer> open, boolean inString,
            int stringStart, int start, String prefix) {
        List<Integer> brackets = new ArrayList<>(open);
        // brackets runs from the innermost bracket outwards; find the innermost call
        int call = -1;
        for (int index = 0; index < brackets.size(); index++) {
            if (before.charAt(brackets.get(index)) == '(') {
                call = index;
                break;
            }
        }
        if (call < 0) {
            return null;
        }
        int callOpen = brackets.get(call);
        String chain = before.substring(chainStart(before, openOf, callOpen), callOpen).trim();
        int dot = chain.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        QueryType receiver = QueryType.fromCode(chain.substring(0, dot));
        QueryInfo info = analyze(receiver, context, null);
        if (info == null || info.getCollection() == null) {
            return null;
        }

        // The path of the object holding the cursor, from the keys in front of the nested objects
        StringBuilder path = new StringBuilder();
        for (int index = call - 1; index >= 0; index--) {
            int position = brackets.get(index);
            if (before.charAt(position) == '{') {
                String key = keyBefore(before, position);
                if (key != null && !key.startsWith("$")) {
                    if (path.length() > 0) {
                        path.append('.');
                    }
                    path.append(key);
                }
            }
        }

        int wordStart = inString ? stringStart : start;
        int previous = wordStart - 1;
        while (previous >= 0 && Character.isWhitespace(before.charAt(previous))) {
            previous--;
        }
        boolean key = previous >= 0 && (before.charAt(previous) == '{' || before.charAt(previous) == ',')
                && !open.isEmpty() && before.charAt(open.peek()) == '{';
        if (inString && !open.isEmpty() && before.charAt(open.peek()) != '{' && before.charAt(open.peek()) != '(') {
            key = false;
        }

        String word = inString ? before.substring(stringStart + 1) : prefix;
        String parent = path.toString();
        String typed = prefix;
        int lastDot = word.lastIndexOf('.');
        Map completions = new HashMap();
        CompletionContext ctx;
        List<EnvironmentElement> elements = new ArrayList<>();
        if (key) {
            if (lastDot >= 0) {
                parent = parent.isEmpty() ? word.substring(0, lastDot) : parent + "." + word.substring(0, lastDot);
            }
            ctx = new CompletionContext(parent, true);
            fillCompletions(completions, receiver, info, ctx);
            if (completions.get(parent) != null) {
                elements.addAll((List<EnvironmentElement>) completions.get(parent));
            }
            if (typed.startsWith("$")) {
                elements.addAll((List<EnvironmentElement>) ShellCompletions.OPERATORS);
            }
        } else if (inString && word.startsWith("$")) {
            String reference = lastDot >= 0 ? word.substring(0, lastDot) : "";
            ctx = new CompletionContext(reference, false);
            collectCompletions(completions, receiver, info, ctx);
            if (completions.get(reference) != null) {
                elements.addAll((List<EnvironmentElement>) completions.get(reference));
            }
        } else if (!inString) {
            elements.addAll(membersOf("root"));
            elements.addAll(environment("root"));
            elements.addAll((List<EnvironmentElement>) ShellCompletions.BSON_CONSTRUCTORS);
        } else {
            return null;
        }
        return result(typed, before.length(), elements);
    }

    /**
     * Field names of the queried collection, keyed by the path of the object holding them ("" for
     * the top level).
     */
    protected void fillCompletions(Map completions, QueryType reference, QueryInfo queryInfo, CompletionContext ctx) {
        Map fields = sampleFields(queryInfo);
        if (fields != null) {
            completions.putAll(fields);
        }
    }

    /**
     * Field references as used in expressions: the top-level names with a "$" in front ("" key),
     * and the nested names under "$" and the path of their object.
     */
    protected void collectCompletions(Map completions, QueryType reference, QueryInfo queryInfo, CompletionContext ctx) {
        Map fields = sampleFields(queryInfo);
        if (fields == null) {
            return;
        }
        for (Map.Entry entry : (Set<Map.Entry>) fields.entrySet()) {
            String key = (String) entry.getKey();
            if (key.isEmpty()) {
                List list = new ArrayList();
                for (EnvironmentElement element : (List<EnvironmentElement>) entry.getValue()) {
                    list.add(new EnvironmentElement("$" + element.getName(), element.getType(),
                            element.getFunctionSignature(), element.getDescriptionDocument()));
                }
                completions.put(key, list);
            } else {
                completions.put("$" + key, entry.getValue());
            }
        }
    }

    private Map sampleFields(QueryInfo queryInfo) {
        ShellMetadataSource source = getMetadataSource();
        if (source == null || queryInfo == null || queryInfo.getCollection() == null) {
            return null;
        }
        if (queryInfo.getDatabase() == null) {
            return source.getSampleDocumentsOfExpression("db." + queryInfo.getCollection());
        }
        return source.getSampleDocuments(queryInfo.getDatabase(), queryInfo.getCollection());
    }

    /** Variables and functions the shell session reports under this type. */
    private List<EnvironmentElement> environment(String type) {
        if (shell == null) {
            return new ArrayList<>();
        }
        Map env = shell.getEnvironment();
        List<EnvironmentElement> list = env == null ? null : (List<EnvironmentElement>) env.get(type);
        return list == null ? new ArrayList<>() : list;
    }

    private static PrefixResult result(String prefix, int offset, List<EnvironmentElement> elements) {
        List<CompletionElement> result = new ArrayList<>();
        Set<String> seen = new LinkedHashSet<>();
        for (EnvironmentElement element : elements) {
            if (seen.add(element.getName() + "\u0000" + element.getType())) {
                result.add(CompletionElement.of(element));
            }
        }
        return new PrefixResult(prefix, offset, result);
    }

    /** Start of the member chain ending at end: names, dots and closed brackets. */
    private static int chainStart(String text, int[] openOf, int end) {
        int i = end;
        while (i > 0) {
            char c = text.charAt(i - 1);
            if (QueryType.isIdentifierPart(c) || c == '.') {
                i--;
            } else if ((c == ')' || c == ']') && openOf[i - 1] >= 0) {
                i = openOf[i - 1];
            } else if (Character.isWhitespace(c) && i > 1 && text.charAt(i - 2) == '.') {
                i--;
            } else {
                break;
            }
        }
        return i;
    }

    /** The key in front of an object that opens at position ("key: {" or "'key': {"), or null. */
    private static String keyBefore(String text, int position) {
        int i = position - 1;
        while (i >= 0 && Character.isWhitespace(text.charAt(i))) {
            i--;
        }
        if (i < 0 || text.charAt(i) != ':') {
            return null;
        }
        i--;
        while (i >= 0 && Character.isWhitespace(text.charAt(i))) {
            i--;
        }
        if (i < 0) {
            return null;
        }
        char c = text.charAt(i);
        if (c == '"' || c == '\'') {
            int open = text.lastIndexOf(c, i - 1);
            return open < 0 ? null : text.substring(open + 1, i);
        }
        int endKey = i + 1;
        while (i >= 0 && QueryType.isIdentifierPart(text.charAt(i))) {
            i--;
        }
        return endKey > i + 1 ? text.substring(i + 1, endKey) : null;
    }
}
