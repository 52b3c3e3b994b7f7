/*
 * Relays a server task's events to a background-op reporter on behalf of one request node. Each
 * end event (finished, failed or cancelled) first unregisters the node with the controller. Every
 * event is logged only while the reporter is owned by that node, so events from a node that has
 * lost ownership are dropped.
 */
package app.utils.docsview;

import t3.utils.progress.BackgroundOp;
import t3.utils.server3t.TaskListener;

class ServerTaskListener implements TaskListener {
    final MongoDocsEditor controller;
    final BackgroundOp reporter;
    final DocumentChange node;

    ServerTaskListener(MongoDocsEditor controller, BackgroundOp reporter, DocumentChange node) {
        this.controller = controller;
        this.reporter = reporter;
        this.node = node;
    }

    @Override
    public void addEvent(String message) {
        if (!reporter.isOwner(node)) return;
        reporter.logMessage(message, 2, MessageLevel.NORMAL);
    }

    @Override
    public void onFinished() {
        // Unregistering comes before the ownership check, so the node is released even when
        // nothing is logged.
        controller.unregister(node);
        if (!reporter.isOwner(node)) return;
        reporter.logInfo("finished", "Server task");
    }

    @Override
    public void onFailed(String reason) {
        controller.unregister(node);
        if (!reporter.isOwner(node)) return;
        reporter.logException("Server task", new Exception("Operation failed."));
    }

    @Override
    public void onCancelled() {
        controller.unregister(node);
        if (!reporter.isOwner(node)) return;
        reporter.logException("Server task", new Exception("Operation cancelled."));
    }
}
