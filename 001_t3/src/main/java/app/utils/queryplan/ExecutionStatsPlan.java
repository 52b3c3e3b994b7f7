/*
 * Builds the root stage from executionStats.executionStages. While that subtree is parsed,
 * queryPlanner.namespace, when present, is on the context path. If executionStages is absent, a
 * failure mark brackets the parse, and this sets the context's sticky failed flag that hasFailed
 * reports afterwards.
 */
package app.utils.queryplan;

import java.util.List;

import org.bson.Document;

/**
 * A plan with executionStats.executionStages.
 */
class ExecutionStatsPlan extends ExplainResult {
    ExecutionStatsPlan(final Document document, final PlanContext context) {
        super(document);
        final Document executionStages = document.getEmbedded(List.of("executionStats", "executionStages"),
                Document.class);
        final boolean success = executionStages != null;

        if (!success) {
            context.markFailure();
        }

        // Both finally blocks undo their own push or mark even if parsing throws, so the shared
        // context stays balanced for the caller.
        try {
            final String namespace = document.getEmbedded(List.of("queryPlanner", "namespace"), String.class);
            if (namespace != null) {
                context.pushNamespace(namespace);
            }
            try {
                setRootStage(QueryStage.parse(context, executionStages));
            }
            finally {
                if (namespace != null) {
                    context.popPath();
                }
            }
        }
        finally {
            if (!success) {
                context.unmarkFailure();
            }
        }
    }
}
