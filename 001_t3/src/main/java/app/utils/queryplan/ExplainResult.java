package app.utils.queryplan;

import java.util.List;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.bson2.DocumentFactory;
import app.utils.connman.DocumentCache;
import t3.utils.queryplan.render.TextRenderer;
import t3.utils.queryplan.render.TextWriter;

/**
 * A top-level object of the explain output.
 */
public class ExplainResult {
    private final Document document;
    private QueryStage rootStage;
    private boolean executionFailed;

    public static ExplainResult parse(final Document document, final DocumentCache connection) {
        return parseInternal(document, new PlanContext(document, connection));
    }

    public static ExplainResult parseWithSecondary(final Document document, final Document secondaryDocument) {
        return parseInternal(document, new PlanContext(document, secondaryDocument));
    }

    /**
     * The check order matters. A document with executionStats is parsed that way even if it also
     * has queryPlanner.winningPlan. An unrecognized shape falls back to a single unsupported
     * stage.
     */
    private static ExplainResult parseInternal(final Document document, final PlanContext context) {
        final String queryPlan = new DocumentFactory().format(document).text;
        Logger.debug(String.format("parsing query plan:%n%s", queryPlan));

        final ExplainResult result;
        if (document.getEmbedded(List.of("executionStats", "executionStages"), Document.class) != null) {
            result = new ExecutionStatsPlan(document, context);
        }
        else if (document.getEmbedded(List.of("stages"), List.class) != null) {
            result = new StagesPlan(document, context);
        }
        else if (document.getEmbedded(List.of("shards"), Document.class) != null) {
            result = new ShardsPlan(document, context);
        }
        else if (document.getEmbedded(List.of("queryPlanner", "winningPlan"), Document.class) != null) {
            result = new QueryPlannerPlan(document, context);
        }
        else {
            result = new FallbackPlan(document, context);
        }

        // Read after the plan constructor returns, since the stage constructors are what mark
        // failures on the context.
        result.executionFailed = context.hasFailed();

        Logger.debug("\n" + result.toText());

        return result;
    }

    protected ExplainResult(final Document document) {
        this.document = document;
    }

    public Document getDocument() {
        return this.document;
    }

    protected void setRootStage(final QueryStage rootStage) {
        this.rootStage = rootStage;
    }

    public QueryStage getRootStage() {
        return this.rootStage;
    }

    public boolean hasFailed() {
        return this.executionFailed;
    }

    /**
     * Parses a list of stages, where the later stages represent parents and the earlier stages represent children.
     *
     * @param stages a list of query stages, with the root stage at the last index
     * @param context the context used for parsing
     * @param last the stage to append as child of the stage at index 0
     * @return the root stage of the stages
     */
    static QueryStage parseStageList(final List stages, final PlanContext context, final QueryStage last) {
        QueryStage root = null;
        QueryStage prev = null;
        QueryStage cur = null;
        // Iterate backwards, since later entries in the list are the parents.
        for (int i = stages.size() - 1; i >= 0; i--) {
            cur = QueryStage.parse(context, (Document) stages.get(i));
            if (prev == null) {
                root = cur;
            }
            else {
                prev.addChild(cur);
            }
            prev = cur;
        }

        if (cur == null) {
            return last;
        }

        if (last != null) {
            cur.addChild(last);
        }

        return root;
    }

    /**
     * Produces a text representation of the plan that can be output on the command line.
     *
     * @return the string representing the text plan
     */
    public String toText() {
        final TextWriter writer = new TextWriter();
        writer.writePlan(this);
        // Relies on the TextWriter result being a TextRenderer.
        return ((TextRenderer) writer.getResult()).getText();
    }
}
