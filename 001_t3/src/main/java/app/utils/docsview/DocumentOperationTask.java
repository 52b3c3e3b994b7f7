/*
 * When run, hands the node, the operation id and any task error to the writer callback.
 */
package app.utils.docsview;

import t3.utils.TriConsumer;
import t3.utils.bson2.task.TaskRunnable;
class DocumentOperationTask extends TaskRunnable {
    final MongoDocsEditor controller;
    final TriConsumer writer;
    final DocumentChange node;
    final long[] opid;

    DocumentOperationTask(MongoDocsEditor controller, TriConsumer writer, DocumentChange node, long[] opid) {
        this.controller = controller;
        this.writer = writer;
        this.node = node;
        this.opid = opid;
    }

    public void run() {
        // opid[0] is read at run time, so a value stored into the array after construction is the
        // one the writer gets.
        writer.accept(node, opid[0], getError());
    }
}
