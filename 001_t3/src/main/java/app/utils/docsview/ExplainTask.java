/*
 * Runs an explain for a request through the cursor in the background and stores the result in slot
 * 0 of the caller's array. The request is logged before the call and the result's text after it.
 */
package app.utils.docsview;

import org.pmw.tinylog.Logger;

import t3.utils.bson2.tasks.AbstractTask;
import t3.utils.codec.query.CollectionCursor;
import app.utils.queryplan.ExplainRequest;
import app.utils.queryplan.ExplainResult;
class ExplainTask extends AbstractTask {
    final MongoDocsEditor controller;
    final ExplainRequest request;
    final CollectionCursor explainer;
    final ExplainResult[] results;

    ExplainTask(MongoDocsEditor controller, ExplainRequest request, CollectionCursor explainer, ExplainResult[] results) {
        this.controller = controller;
        this.request = request;
        this.explainer = explainer;
        this.results = results;
    }

    @Override
    public void execute() {
        Logger.debug(String.format(">>> running explain(%s) for %s", request, explainer));
        // If explain throws, slot 0 is left unchanged and the second log line is skipped.
        results[0] = explainer.explain(request);
        Logger.debug("<<< returned explain\n" + results[0].toText());
    }
}
