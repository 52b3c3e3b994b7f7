/*
 * Decides whether a shell statement yields a cursor. It reads the statement's text, maps it to a
 * query type, analyzes that type against the metadata source and preamble, and checks the
 * resulting hints; a missing value at any of these steps gives false.
 */
package t3.eldanex.shell;

import java.util.Map;

import t3.utils.mongo.schema.CachingShellMetadataSource;
import t3.utils.mongo.schema.QueryAnalyzer;
import t3.utils.mongo.schema.QueryType;
import t3.utils.shell2.ShellStatement;
import org.antlr.v4.runtime.misc.Interval;

public class CursorQueries {
    public static boolean isCursorQuery(CachingShellMetadataSource metadataSource,
                                    Map<String, String> preamble,
                                    ShellStatement cmd) {
        if (metadataSource == null)
            return false;
        if (cmd == null)
            return false;
        // The text runs from the start index to one before the stop index, because ANTLR intervals
        // include both ends.
        var type = QueryType.fromCode(cmd.getStatement().getBody().getStart().getInputStream()
                .getText(Interval.of(cmd.getStartIndex(), cmd.getStopIndex() - 1)));
        if (type == null)
            return false;
        var qinfo = QueryAnalyzer.analyze(type, metadataSource, preamble);
        if (qinfo == null)
            return false;
        var hints = qinfo.getHints();
        return hints.contains("query-cursor") || hints.contains("command-cursor");
        }
}
