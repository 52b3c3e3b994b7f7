/*
 * Completes an explain request: it unregisters the request node, then passes slot 0 of the results
 * array and any task error to the callback.
 */
package app.utils.docsview;

import java.util.function.BiConsumer;

import t3.utils.bson2.task.TaskRunnable;
import app.utils.queryplan.ExplainResult;
class ExplainCallbackTask extends TaskRunnable {
    final MongoDocsEditor controller;
    final DocumentChange node;
    final BiConsumer callback;
    final ExplainResult[] results;

    ExplainCallbackTask(MongoDocsEditor controller, DocumentChange node, BiConsumer callback, ExplainResult[] results) {
        this.controller = controller;
        this.node = node;
        this.callback = callback;
        this.results = results;
    }

    public void run() {
        controller.unregister(node);
        // If no result was stored, for example because explain threw, slot 0 keeps its earlier
        // content and the callback gets that together with the error.
        callback.accept(results[0], getError());
    }
}
