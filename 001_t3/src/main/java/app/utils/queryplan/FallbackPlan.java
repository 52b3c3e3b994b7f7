package app.utils.queryplan;

import org.bson.Document;

/**
 * The unknown plan used when we have no idea how to parse the document.
 */
class FallbackPlan extends ExplainResult {
    /**
     * The whole document becomes one stage with no children.
     */
    FallbackPlan(final Document document, final PlanContext context) {
        super(document);
        setRootStage(new UnsupportedStage(context, document));
    }
}
