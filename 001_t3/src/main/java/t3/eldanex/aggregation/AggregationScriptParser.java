/*
 * Turns an aggregation script into one AggregateQuery. The script is parsed and its tree is walked
 * by an AggregateCallHandler, which reports back through addRequest and addError. getAggregation
 * then checks syntax errors, then recorded errors, then the number of requests. buildAggregation
 * converts the single accepted request's enabled stages and its options into driver form. The
 * request and error lists are never cleared, so each parse adds to what earlier calls collected.
 */
package t3.eldanex.aggregation;

import com.mongodb.AggregationOptions;
import com.mongodb.AggregationOptions.Builder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import org.apache.commons.lang3.tuple.Triple;
import t3.utils.DocumentConverter;
import t3.utils.TextUtils;
import t3.utils.bson2.BsonConverter;
import t3.utils.json.mongo.ExtendedJsonParser;
import t3.utils.bson2.script.parser.Parser;
import t3.utils.bson2.script.parser.ScriptParseResult;
import t3.utils.json.DocumentParseException;
import t3.utils.codec.query.AggregateQuery;

public class AggregationScriptParser {
    String script;
    /**
     * This handler receives the parser so it can call addRequest and addError while the tree is
     * walked.
     */
    private AggregateCallHandler callHandler;
    private List requests = new ArrayList();
    private List errors = new ArrayList();
    /**
     * Marker key. KNOWN_DISABLED_KEYS lists it together with a second key.
     */
    public static final String DISABLED_STAGES_KEY = "__3tsoftwarelabs_disabled_aggregation_stages";

    public AggregationScriptParser(String script) {
        this.script = script;
        this.callHandler = new AggregateCallHandler(this);
    }

    private void parseScript() {
        Parser scriptParser = new Parser(this.script);
        ScriptParseResult parseResult = scriptParser.parse();
        ParseTreeWalker.DEFAULT.walk(this.callHandler, parseResult.getTree());
    }

    private List getSyntaxErrors() {
        return this.callHandler.getSyntaxErrors();
    }

    /**
     * Both recognised disabled-stage keys. The list is filled in the static block at the end of
     * the class and cannot be modified.
     */
    static final List<String> KNOWN_DISABLED_KEYS;

    /**
     * Errors are only collected here; getAggregation raises them later.
     */
    final void addError(AggregationParseException error) {
        this.errors.add(error);
        Logger.debug(error);
    }

    /**
     * Matches a line that starts with whitespace and then has a non-blank character. Group 1
     * captures the leading whitespace.
     */
    private static Pattern INDENT_PATTERN;

    // Removes the common leading indentation of all lines
    static String normalizeIndent(String src) {
        // Tabs become four spaces first, so tab and space indents are compared as columns.
        List<String> lines = Arrays.asList(src.trim().split("\\n"));
        lines = (List)lines.stream().map((line) -> {
            return line.replace("\t", "    ");
        }).collect(Collectors.toList());
        AtomicBoolean indentFound = new AtomicBoolean(false);
        // The values are atomic holders because lambdas cannot assign local variables. The
        // smallest indent found wins.
        AtomicInteger indent = new AtomicInteger(Integer.MAX_VALUE);
        lines.forEach((s) -> {
            Matcher matcher = INDENT_PATTERN.matcher(s);
            // Lines with no leading whitespace, such as the first line after trim, do not match,
            // so they never lower the minimum. Example: "  a\n    b" trims to "a\n    b"; only the
            // second line matches, the indent is 4, and the result is "a\nb".
            if (matcher.matches()) {
                indentFound.set(true);
                int start = TextUtils.normalize(matcher.group(1)).length();
                indent.set(Math.min(indent.get(), start));
            }

        });
        if (indentFound.get()) {
            lines = (List)lines.stream().map((s) -> {
                // Strips up to the minimum indent from every line. Whitespace-only lines, which
                // never matched, still lose up to that many leading characters.
                return s.replaceFirst("^\\s{0," + indent.get() + "}", "");
            }).collect(Collectors.toList());
        }

        return String.join("\n", lines);
    }

    /**
     * Each context is a triple of two strings and a Boolean, passed to Stage.create in that order
     * with a 1-based index; for example, the third triple becomes stage 3. The Boolean must not be
     * null, because it is unboxed.
     */
    final void addRequest(String collection, List contexts, Map options) {
        List stages = new ArrayList(contexts.size());

        for(int i = 0; i < contexts.size(); ++i) {
            Triple dc = (Triple)contexts.get(i);
            stages.add(Stage.create(i + 1, (String)dc.getLeft(), (String)dc.getMiddle(), false, ((Boolean)dc.getRight()).booleanValue(), false));
        }

        this.requests.add(new AggregateRequest(collection, stages, options));
    }

    /**
     * Syntax errors take precedence over recorded errors. A single recorded error is rethrown as
     * it is, while several are joined into one message with the first as the cause. Only after
     * that must exactly one request exist; zero requests, or two or more, raise
     * IllegalStateException.
     */
    public AggregateRequest getAggregation() throws Exception {
        this.parseScript();
        Logger.debug("Aggregate script parsing finished:\nSyntax errors: {0}\nAggr errors: {1}\nAggrs: {2}", this.getSyntaxErrors(), this.errors, this.requests);
        if (!this.getSyntaxErrors().isEmpty()) {
            throw new Exception("Syntax errors on script:\n" + String.join("\n", this.getSyntaxErrors()));
        } else {
            if (!this.errors.isEmpty()) {
                if (this.errors.size() == 1) {
                    throw (AggregationParseException)this.errors.get(0);
                }

                // Example: two errors produce "Multiple errors:" followed by each message on its
                // own line.
                String message = String.join("\n", (Iterable)((List<AggregationParseException>)this.errors).stream().map(Throwable::getMessage).collect(Collectors.toList()));
                throw new Exception("Multiple errors:\n" + message, (Throwable)this.errors.get(0));
            }

            if (this.requests.isEmpty()) {
                throw new IllegalStateException("Script does not contain a valid aggregation query");
            } else if (this.requests.size() > 1) {
                throw new IllegalStateException("Script should contain only one aggregation query");
            } else {
                return (AggregateRequest)this.requests.get(0);
            }
        }
    }

    public AggregateQuery buildAggregation() throws Exception {
        AggregateRequest aggrRequest = this.getAggregation();
        // The query is created with an empty first argument and the request's name.
        AggregateQuery aggr = AggregateQuery.create("", aggrRequest.getName());
        ExtendedJsonParser jsonParser = new ExtendedJsonParser();

        for (Stage stage : aggrRequest.getStages()) {
            try {
                // Disabled stages are skipped and never added to the query.
                if (stage.isEnabled()) {
                    // Wrap the stage in a document so any JSON value can be parsed
                    String fake = "spec";
                    // Example: a specification "{ a: 1 }" is parsed as "{spec:{ a: 1 }}", and the
                    // value under spec is taken back out. A bare value such as 5 works the same
                    // way.
                    Document doc = BsonConverter.toDocument(jsonParser.parseDocument("{" + fake + ":" + stage.getSpecification() + "}", false));
                    aggr.addStage(stage.getOperator(), doc.get(fake));
                }
            } catch (DocumentParseException e) {
                // Only DocumentParseException is wrapped with the stage operator; other exceptions
                // pass through unchanged.
                throw new Exception("Invalid specification for stage " + stage.getOperator(), e);
            }
        }

        Map options = aggrRequest.getOptions();
        Builder ob = AggregationOptions.builder();
        if (options.containsKey("allowDiskUse")) {
            // The value is read as text, and anything other than a case-insensitive "true" gives
            // false.
            ob.allowDiskUse(Boolean.parseBoolean(TextUtils.asString(options.get("allowDiskUse"))));
        }

        if (options.containsKey("collation")) {
            // The collation option must be a Map, which is wrapped in a Document before
            // conversion.
            ob.collation(DocumentConverter.toCollation(new Document((Map)options.get("collation"))));
        }

        // Options that are absent leave the builder's defaults in place.
        aggr.setOptions(ob.build());
        return aggr;
    }

    public static final String STAGE_KEY = "stage";
    public static final String SOURCE_KEY = "source";

    static {
        // Runs when the class loads, so INDENT_PATTERN and KNOWN_DISABLED_KEYS are set before any
        // method uses them.
        KNOWN_DISABLED_KEYS = Collections.unmodifiableList(Arrays.asList("__3tsoftwarelabs_disabled_aggregation_stages", "__3t_MongoChef_disabled_aggregation_stages"));
        INDENT_PATTERN = Pattern.compile("(\\s+)[^\\s].*");
    }
}
