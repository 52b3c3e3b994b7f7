package t3.utils.bson2.code.function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The head of a stored JavaScript function, read from its source: "function name(a, b) {...}".
 */
public class FunctionDetails {

    private static final Pattern HEAD = Pattern.compile("^\\s*function\\s*[\\w$]*\\s*\\(([^)]*)\\)\\s*\\{", Pattern.DOTALL);

    private final boolean parsed;
    private final List<String> argumentNames;

    public FunctionDetails(String source) {
        Matcher matcher = HEAD.matcher(source == null ? "" : source);
        parsed = matcher.find();
        List<String> names = new ArrayList<>();
        if (parsed) {
            for (String name : matcher.group(1).split(",")) {
                if (!name.trim().isEmpty()) {
                    names.add(name.trim());
                }
            }
        }
        argumentNames = Collections.unmodifiableList(names);
    }

    /** Whether the source starts like a function. */
    public boolean isParsed() {
        return parsed;
    }

    /** The parameter names in order; empty when the source was not parsed. */
    public List<String> getArgumentNames() {
        return argumentNames;
    }
}
