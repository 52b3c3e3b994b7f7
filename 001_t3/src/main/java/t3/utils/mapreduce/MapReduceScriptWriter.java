/*
 * Writes map-reduce settings back out as a runnable script: a header comment, one var declaration
 * per user variable, then a db.runCommand call. buildCommand lays the command out in a fixed
 * order: collection, the function options as references to separately declared variables, an out
 * document built from outAction, query and sort as raw text, limit, then everything else as
 * escaped strings. Function bodies, scope, query and sort are written verbatim, so they must
 * already be valid script text.
 */
package t3.utils.mapreduce;

import t3.utils.codec.query.Query;
import com.google.common.base.Strings;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import org.apache.commons.lang3.StringEscapeUtils;
import org.bson.Document;

import t3.utils.DocumentConverter;

public class MapReduceScriptWriter {

    protected static final String INDENT = "    ";
    protected final String lineSeparator;
    final ScriptConfig options;


    public MapReduceScriptWriter(ScriptConfig options) {
        this.options = options;
        // Every line written uses the platform line separator.
        lineSeparator = System.getProperty("line.separator");
    }


    public String toScript(Map map, Map variables) {

        StringBuilder builder = new StringBuilder("// *** Acme Tools, Acme Workbench: MapReduce Job ****")
                .append(lineSeparator).append(lineSeparator);

        // remove variables for fields that are never used
        if (map != null && variables != null && map.get("outAction") == OutputAction.INLINE) {
            variables.remove("out");
            variables.remove("sharded");
            variables.remove("nonAtomic");
        } else if (map != null && variables != null && map.get("outAction") == OutputAction.REPLACE) {
            variables.remove("nonAtomic");
        }

        // write script variables
        if (variables != null) {
            // Variables are written quoted and escaped. Null values are skipped here, and
            // formatVariable also skips empty text.
            variables.forEach((BiConsumer<String, Object>) (s, o) -> {
                if (o != null)
                    builder.append(formatVariable(s, o, true));
            });
        }

        // write settings values
        if (map != null) {
            builder.append(buildCommand(map));
            builder.append(lineSeparator);
        }

        return builder.toString();
    }


    protected String formatVariable(String name, Object value, boolean quote) {
        // Null or empty text yields an empty string, so no declaration is written for it.
        if (value == null || value.toString().isEmpty())
            return "";
        StringBuilder builder = new StringBuilder();
        builder.append("// Variable for ").append(name).append(lineSeparator);
        builder.append("var ").append(scopedName(name)).append(" = ");

        // With quote set, the value becomes a JavaScript string literal; without it, the text is
        // written as code, as buildCommand does for map, reduce, finalize and scope.
        if (quote) {
            builder.append("\"");
            builder.append(StringEscapeUtils.escapeEcmaScript(value.toString()));
            builder.append("\";").append(lineSeparator).append(lineSeparator);
        } else {
            builder.append(value);
            builder.append(";").append(lineSeparator).append(lineSeparator);
        }
        return builder.toString();
    }


    /**
     * formatVariable and buildCommand both use this, so a declared variable and its use in the
     * command get the same name.
     */
    static String scopedName(String name) {
        return "__3tsoftwarelabs_" + name;
    }


    public String buildCommand(Map map) {

        // Works on a copy, so removing handled keys never touches the caller's map; whatever is
        // left at step 7 is written as strings.
        Map settings = new HashMap(map);

        StringBuilder script = new StringBuilder();
        StringBuilder command = new StringBuilder(lineSeparator);

        //
        // 1. mapReduce key (and remove from map)
        //

        command.append(INDENT).append("mapReduce").append(": \"")
                .append(StringEscapeUtils.escapeEcmaScript(Strings.nullToEmpty(settings.get("mapReduce").toString())))
                .append("\",").append(lineSeparator);
        // mapReduce must be present, because its toString is called before nullToEmpty is applied.
        settings.remove("mapReduce");

        // Each of these keys is declared as an unquoted variable ahead of the command and
        // referenced by its scoped name. For example, map text "function() {...}" gives a var
        // line, and the command gets map: followed by the scoped name.
        Arrays.asList("map", "reduce", "finalize", "scope").forEach(s -> {
            if (settings.containsKey(s)) {
                script.append(this.formatVariable(s, settings.get(s), false));
                command.append(INDENT).append(s).append(": ").append(scopedName(s)).append(",").append(lineSeparator);
                settings.remove(s);
            }
        });

        //
        // 3. out
        //

        Document docOut = new Document();
        OutputAction outAction = (OutputAction) settings.get("outAction");

        // INLINE gives an out document whose key is the action's text and whose value is 1. Any
        // other action maps its key to out, or to "" when out is absent. With no action and no db,
        // the out document stays empty.
        if (outAction == OutputAction.INLINE) {
            docOut.put(OutputAction.INLINE.toString(), 1);
        } else {
            if (outAction != null) {
                String out = (String) settings.get("out");
                docOut.put(outAction.toString(), Strings.nullToEmpty(out));
            }
        }

        if (settings.containsKey("db")) {
            docOut.put("db", settings.get("db").toString());
        }

        // sharded and nonAtomic only reach the out document for MERGE and REDUCE. sharded is
        // parsed from its text, while nonAtomic must already be a Boolean.
        if (outAction == OutputAction.MERGE || outAction == OutputAction.REDUCE) {
            Object sharded = settings.get("sharded");
            if (sharded != null) {
                docOut.put("sharded", Boolean.parseBoolean(sharded.toString()));
            }
            Boolean nonAtomic = (Boolean) settings.get("nonAtomic");
            if (nonAtomic != null) {
                docOut.put("nonAtomic", nonAtomic);
            }
        }

        // These keys are consumed here whatever the action, so they never fall through to the
        // string catch-all.
        settings.remove("outAction");
        settings.remove("db");
        settings.remove("nonAtomic");
        settings.remove("sharded");

        command.append(INDENT).append("out").append(": ").append(DocumentConverter.toJson(docOut)).append(",").append(lineSeparator);
        settings.remove("out");

        //
        // 4. write x: dbObjects
        //

        Arrays.asList("query", "sort").forEach(s -> {
            if (settings.containsKey(s)) {
                // query and sort are appended as raw text, so they must already be script objects.
                command.append(INDENT).append(s).append(": ").append(settings.get(s)).append(",").append(lineSeparator);
                settings.remove(s);
            }
        });

        //
        // 6. write x: Integers
        //

        if (settings.containsKey("limit")) {
            // limit is written unquoted through toString; for example, 100 gives limit: 100.
            command.append(INDENT).append("limit").append(": ").append(settings.get("limit").toString()).append(",").append(lineSeparator);
            settings.remove("limit");
        }

        //
        // 7. anything left over,  just add it as a String value
        //

        settings.forEach((s, o) -> command.append(INDENT).append(s).append(": \"")
                .append(StringEscapeUtils.escapeEcmaScript(o.toString()))
                .append("\",").append(lineSeparator));

        // The variable declarations gathered in script come before the runCommand call, so the
        // scoped names are defined before the command uses them.
        script.append("db.runCommand({ ").append(command.toString()).append(" });");

        return script.toString();
    }

}
