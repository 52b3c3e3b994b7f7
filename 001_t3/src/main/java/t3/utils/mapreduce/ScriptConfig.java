package t3.utils.mapreduce;

import java.util.Collections;
import java.util.List;

/**
 * Settings shared by the map-reduce script writer and parser: the prefixes of the variables the
 * writer declares for the functions and scope, which the parser maps back to option names.
 */
public class ScriptConfig {

    /**
     * Derived from the writer's own naming, so the parser expects whatever prefix the writer
     * declares.
     */
    public static final List<String> VARIABLE_PREFIXES = Collections.singletonList(MapReduceScriptWriter.scopedName(""));
}
