/*
 * Builds the root stage from queryPlanner.winningPlan. When queryPlanner.namespace is present, it
 * stays on the context path only for the parse, and the finally block pops it even if parsing
 * throws.
 */
package app.utils.queryplan;

import java.util.List;

import org.bson.Document;

/**
 * A plan with a winningPlan.
 */
class QueryPlannerPlan extends ExplainResult {
    QueryPlannerPlan(final Document document, final PlanContext context) {
        super(document);
        final String namespace = document.getEmbedded(List.of(ExplainRequest.QUERY_PLANNER.getName(),
                "namespace"), String.class);
        if (namespace != null) {
            context.pushNamespace(namespace);
        }
        try {
            setRootStage(QueryStage.parse(context, document.getEmbedded(List.of(
                    ExplainRequest.QUERY_PLANNER.getName(), "winningPlan"), Document.class)));
        }
        finally {
            if (namespace != null) {
                context.popPath();
            }
        }
    }
}
