/*
 * Reads a map-reduce script statement by statement and gathers its settings into an options map.
 * The base visitor calls processStatement for each statement. That method fills pendingOptions
 * from either a db.runCommand object literal or a collection mapReduce call with map, reduce and
 * an options object. toOptionsMap then merges these with prefixed script variables, resolves them,
 * and normalises names, the out settings and the query, sort and scope texts. pendingOptions
 * builds up across statements, so the map reflects every statement parsed so far.
 */
package t3.utils.mapreduce;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.StringJoiner;
import java.util.function.BiConsumer;

import org.antlr.v4.runtime.ParserRuleContext;
import org.apache.commons.text.StringEscapeUtils;
import org.pmw.tinylog.Logger;

import t3.utils.bson2.script.parser.ArgumentList;
import t3.utils.bson2.script.parser.Argument;
import t3.utils.bson2.parser.tree.CallNode;
import t3.utils.bson2.parser.tree.ObjectLiteral;
import t3.utils.bson2.script.parser.StatementVisitorBase;

public class MapReduceParser extends StatementVisitorBase {
    final ScriptConfig options;
    /**
     * Raw option values keyed by option name; until toOptionsMap resolves them, values may be
     * parse contexts, strings or other objects.
     */
    protected Map pendingOptions = new HashMap();


    public MapReduceParser(ScriptConfig options, String lineSeparator) {
        super(lineSeparator);
        this.options = options;
    }


    public Map toOptionsMap() {
        Map map = new HashMap();

        // copy in pending values, like map, reduce, et al
        declaredVariables.forEach((BiConsumer<String, ParserRuleContext>) (s, parserRuleContext) -> {
            // Only declared variables whose names start with a known prefix count, and the prefix
            // is cut off, so a variable named with a prefix followed by "map" fills the map
            // option. Blank declarations are skipped.
            Optional found = ScriptConfig.VARIABLE_PREFIXES.stream().filter(s::startsWith).findAny();
            if ( found.isPresent() && parserRuleContext != null && !parserRuleContext.toString().trim().isEmpty() )  {
                map.put(s.substring(((String) found.get()).length()), parserRuleContext);
            }
        });
        // Entries from pendingOptions go in after the variables, so an option given both ways
        // keeps the value from the parsed call.
        pendingOptions.forEach((s, o) -> {
            if (o != null && !o.toString().trim().isEmpty())
                map.put(s, o);
        });

        Map result = resolveOptions(map);

        // Collection and database names lose their quotes, also when declared as variables.
        for (String key : new String[] {"mapReduce", "inputDB"}) {
            if (result.get(key) instanceof String)
                result.put(key, unquote(result.get(key)));
        }

        // repackage out property attributes. e.g. out.inline: 1, into: "foo" => out: "foo"
        if (result.containsKey("out")) {
            Object value = result.get("out");
            if (value instanceof Map) {
                Map inner = (Map) value;
                result.remove("out");
                // Each key of the out object is unquoted. A key that names an output action
                // becomes outAction and its value becomes out; other keys, such as db, are copied
                // as top-level options. For example, {<action>: "coll", db: "x"} yields outAction,
                // out "coll" and db "x".
                inner.forEach((BiConsumer<String, Object>) (s, v) -> {
                    String key = unquote(s);
                    if(OutputAction.fromString(key) != null){
                        result.put("outAction", OutputAction.fromString(key));
                        // inline: 1 names no output collection
                        if (OutputAction.fromString(key) == OutputAction.INLINE)
                            return;
                        key = "out";
                    }
                    result.put(key, v instanceof String ? unquote(v) : v);
                });
            }
        }

        // Query, sort and scope go back to the editors as script text: objects as the writer wrote
        // them, and editor texts the writer saved as quoted strings without their quotes and escapes.
        for (String key : new String[] {"query", "sort", "scope"}) {
            if (result.get(key) instanceof Map)
                result.put(key, toScriptText((Map) result.get(key)));
            else if (result.get(key) instanceof String && !result.get(key).equals(unquote(result.get(key))))
                result.put(key, StringEscapeUtils.unescapeEcmaScript(unquote(result.get(key))));
        }

        // out can still be quoted here when it came from a plain string or a variable rather than
        // from the out object.
        if (result.containsKey("out")) {
            String outStr = unquote(result.get("out"));
            result.put("out", outStr);
        }

        return result;
    }


    /** An object of resolved options as script text: keys as written, values as source text. */
    private static String toScriptText(Map<?, ?> map) {
        // Nested maps recurse and other values use their toString. For example, {a: 1, b: {c: 2}}
        // gives "{ a: 1, b: { c: 2 } }" and an empty map gives "{}"; keys follow the map's
        // iteration order.
        StringJoiner joiner = new StringJoiner(", ", "{ ", " }").setEmptyValue("{}");
        map.forEach((k, v) -> joiner.add(k + ": " + (v instanceof Map ? toScriptText((Map<?, ?>) v) : v)));
        return joiner.toString();
    }


    @Override
    protected void processStatement(CallNode call) {
        super.processStatement(call);

        // db.runCommand takes a single options object; any other call is tried as a collection
        // mapReduce call.
        String callMethod = call.callee().getText();
        if (callMethod.equals("db.runCommand")) {
            parseRunCommand(call);
        } else {
            // A null result means the statement adds nothing.
            Object obj = parseMapReduce(call);

            // if it's mapReduce, it has functions etc
            if (obj == null) return;

            pendingOptions.put("mapReduce", obj);

            List args = call.argumentList().arguments();
            int size = args.size();

            // Positional arguments: the first is map, the second is reduce, and the third is an
            // options object whose entries are merged in flat; a third argument that is not an
            // object is only logged.
            if (size > 0)
                pendingOptions.put("map", argumentValue((Argument) args.get(0)));

            if (size > 1)
                pendingOptions.put("reduce", argumentValue((Argument) args.get(1)));

            if (size > 2) {
                if (args.get(2) instanceof ObjectLiteral)
                    pendingOptions.putAll(objectToMap((ObjectLiteral) args.get(2)));
                else
                    Logger.error("was expecting object, got " + this.textOf((ParserRuleContext) args.get(2)));
            }
        }
    }


    public Object parseMapReduce(CallNode call) {
        return this.collectionOfCall(call, "mapReduce");
    }


    protected void parseRunCommand(CallNode call) {
        ArgumentList argList = call.argumentList();
        // A call with no argument list only produces a warning.
        if (argList == null) {
            Logger.warn("db.mapReduce() - Empty call: " + this.textOf(call));
            return;
        }

        Argument arg = argList.argument(0);
        if (arg.getRuleContext() instanceof ObjectLiteral) {
            // Every key of the command object becomes an option, including the collection name
            // under mapReduce.
            pendingOptions.putAll(objectToMap((ObjectLiteral) arg.getRuleContext()));

            // clean up collection and db strings
            Arrays.asList("mapReduce", "inputDB").forEach(s -> {
                Object value = pendingOptions.get(s);
                // Only values still held as parse contexts are turned into unquoted text; values
                // that are already plain stay as they are.
                if (value instanceof ParserRuleContext) {
                    String v = textOf((ParserRuleContext) value);
                    v = unquote(v);
                    pendingOptions.put(s, v);
                }
            });
        } else {
            Logger.warn("Unexpected option in db.runCommand: object literal expected");
            Logger.warn(arg.getRuleContext().getClass());
        }
    }

}
