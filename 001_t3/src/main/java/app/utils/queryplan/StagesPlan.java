package app.utils.queryplan;

import org.bson.Document;

/**
 * A pipeline-style plan made of a list of stages.
 */
class StagesPlan extends ExplainResult {
    StagesPlan(final Document document, final PlanContext context) {
        super(document);
        // The last entry of "stages" becomes the root; there is no trailing stage to append.
        final QueryStage last = parseStageList(document.getList("stages", Document.class), context, null);
        setRootStage(last);
    }
}
