package app.utils.docsview;

import t3.utils.background.BackgroundOp;
import t3.utils.server3t.TaskListener;

/**
 * Forwards server task events to the reporter, but only while the node is still the current
 * operation.
 */
class ServerTaskListener implements TaskListener {
    final DocsViewController controller;
    final BackgroundOp reporter;
    final DocumentChange node;

    ServerTaskListener(DocsViewController controller, BackgroundOp reporter, DocumentChange node) {
        this.controller = controller;
        this.reporter = reporter;
        this.node = node;
    }

    @Override
    public void addEvent(String message) {
        if (!reporter.isCurrentOperation(node)) return;
        reporter.log(message, 2, DocsLevel.NORMAL);
    }

    @Override
    public void onFinished() {
        // The result is released before the current-operation check, so stale operations are freed
        // too.
        controller.releaseResult(node);
        if (!reporter.isCurrentOperation(node)) return;
        reporter.reportSuccess("Server task", "finished");
    }

    @Override
    public void onFailed(String reason) {
        controller.releaseResult(node);
        if (!reporter.isCurrentOperation(node)) return;
        // The reason string is not used; the message shown is always the same fixed text.
        reporter.reportFailure("Server task", new Exception("Operation failed."));
    }

    @Override
    public void onCancelled() {
        controller.releaseResult(node);
        if (!reporter.isCurrentOperation(node)) return;
        reporter.reportFailure("Server task", new Exception("Operation cancelled."));
    }
}
