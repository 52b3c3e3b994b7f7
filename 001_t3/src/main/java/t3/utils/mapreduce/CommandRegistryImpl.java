package t3.utils.mapreduce;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.bson.BsonJavaScript;
import org.bson.Document;

import com.mongodb.ReadPreference;
import com.mongodb.client.MongoDatabase;

import app.utils.connman.MongoConnection;
import t3.utils.bson2.async.AsyncRunner;
import t3.utils.bson2.script.parser.Parser;
import t3.utils.bson2.script.parser.ScriptParseResult;
import t3.utils.result.ResultChecker;

/**
 * Runs map-reduce jobs as mapReduce commands and keeps the replies of map previews for reuse.
 */
public class CommandRegistryImpl implements CommandRegistry {

    /** Reduce function of a map preview: every emitted value of a key, as they were emitted. */
    static final String PREVIEW_REDUCE = "function(key, values) { return { values: values }; }";

    private static final int PREVIEW_CACHE_SIZE = 20;

    private final Map<String, Document> previewCache = Collections.synchronizedMap(
            new LinkedHashMap<String, Document>(16, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, Document> eldest) {
                    return size() > PREVIEW_CACHE_SIZE;
                }
            });

    @Override
    public void runMapReduce(MongoConnection connection, String database, String collection, String map, String reduce,
            Map<String, Object> options, MapReduceResultHandler handler) {
        Document command = buildCommand(collection, map, reduce, options);
        String inputDb = options.containsKey("inputDB") ? String.valueOf(options.get("inputDB")) : database;
        AsyncRunner.run(() -> handler.onSuccess(execute(connection.getDatabase(inputDb), command)), handler::onError);
    }

    @Override
    public void runMapPreview(MongoConnection connection, String database, String collection, String map,
            Map<String, Object> options, MapReduceResultHandler handler, boolean cache) {
        Map<String, Object> previewOptions = new LinkedHashMap<>(options);
        previewOptions.put("outAction", OutputAction.INLINE);
        previewOptions.remove("finalize");
        Document command = buildCommand(collection, map, PREVIEW_REDUCE, previewOptions);
        String inputDb = options.containsKey("inputDB") ? String.valueOf(options.get("inputDB")) : database;
        String key = inputDb + "\u0000" + command.toJson();
        AsyncRunner.run(() -> {
            Document reply = cache ? previewCache.get(key) : null;
            if (reply == null) {
                reply = execute(connection.getDatabase(inputDb), command);
                previewCache.put(key, reply);
            }
            handler.onSuccess(reply);
        }, handler::onError);
    }

    private static Document execute(MongoDatabase database, Document command) {
        Document reply = database.runCommand(command, ReadPreference.primary());
        if (!ResultChecker.isOk(reply)) {
            throw new IllegalArgumentException(reply.toJson());
        }
        return reply;
    }

    /**
     * The mapReduce command of the options: functions as JavaScript, query, sort and scope parsed
     * from their text, and the out document of the output action.
     */
    static Document buildCommand(String collection, String map, String reduce, Map<String, Object> options) {
        Object target = options.get("mapReduce");
        Document command = new Document("mapReduce", target != null ? String.valueOf(target) : collection);
        command.append("map", new BsonJavaScript(map));
        command.append("reduce", new BsonJavaScript(reduce));
        if (options.get("finalize") != null) {
            command.append("finalize", new BsonJavaScript(String.valueOf(options.get("finalize"))));
        }
        for (String key : new String[] {"query", "sort", "scope"}) {
            Object value = options.get(key);
            if (value instanceof Map) {
                command.append(key, new Document((Map<String, Object>) value));
            } else if (value != null && !value.toString().trim().isEmpty()) {
                command.append(key, Document.parse(value.toString()));
            }
        }
        Object limit = options.get("limit");
        if (limit != null && !limit.toString().trim().isEmpty()) {
            command.append("limit", Integer.parseInt(limit.toString().trim()));
        }
        OutputAction action = (OutputAction) options.get("outAction");
        Document out = new Document();
        if (action == null || action == OutputAction.INLINE) {
            out.append(OutputAction.INLINE.toString(), 1);
        } else {
            out.append(action.toString(), String.valueOf(options.get("out")));
            if (options.get("db") != null && !options.get("db").toString().isEmpty()) {
                out.append("db", options.get("db").toString());
            }
            if (action == OutputAction.MERGE || action == OutputAction.REDUCE) {
                if (options.get("sharded") != null) {
                    out.append("sharded", Boolean.parseBoolean(options.get("sharded").toString()));
                }
                if (options.get("nonAtomic") != null) {
                    out.append("nonAtomic", Boolean.parseBoolean(options.get("nonAtomic").toString()));
                }
            }
        }
        command.append("out", out);
        for (String key : new String[] {"jsMode", "verbose"}) {
            if (options.get(key) != null) {
                command.append(key, Boolean.parseBoolean(options.get(key).toString()));
            }
        }
        return command;
    }

    @Override
    public String buildState(Map<String, Object> options, Map<String, Object> state) {
        return new MapReduceScriptWriter(new ScriptConfig()).toScript(options, state);
    }

    @Override
    public Map<String, Object> parseState(String script) {
        ScriptParseResult parseResult = new Parser(script).parse();
        MapReduceParser parser = new MapReduceParser(new ScriptConfig(), System.lineSeparator());
        ParseTreeWalker.DEFAULT.walk(parser, parseResult.getTree());
        return parser.toOptionsMap();
    }
}
