package t3.utils.mapreduce;

import java.util.Map;

import app.utils.connman.MongoConnection;

/**
 * Runs map-reduce jobs and converts a job between its options and its script form.
 */
public interface CommandRegistry {

    /** Runs the job in the background and hands the outcome to the handler. */
    void runMapReduce(MongoConnection connection, String database, String collection, String map, String reduce,
            Map<String, Object> options, MapReduceResultHandler handler);

    /**
     * Runs only the map function, with inline output, in the background. With cache set, a
     * preview of the same job that ran before is answered from the earlier reply.
     */
    void runMapPreview(MongoConnection connection, String database, String collection, String map,
            Map<String, Object> options, MapReduceResultHandler handler, boolean cache);

    /** The job as a shell script: the state's texts as variables, then the command of the options. */
    String buildState(Map<String, Object> options, Map<String, Object> state);

    /** The options read back from a script made by buildState (or written by hand). */
    Map<String, Object> parseState(String script);
}
