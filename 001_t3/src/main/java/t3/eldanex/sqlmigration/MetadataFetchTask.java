/*
 * Fills a TableMetadataCache with the schema for each given table and then the result metadata for
 * each given SQL query, one step at a time, and reports each step to a ConnectionLogger. Tables
 * and queries are first wrapped as LoadTasks so that one loop handles both, tables first.
 */
package t3.eldanex.sqlmigration;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.pmw.tinylog.Logger;

import app.veltavio.QualifiedName;
import app.utils.connman.ConnectionLogger;
import t3.utils.dataset.TableMetadataCache;

class MetadataFetchTask implements Callable<Void> {
    private final TableMetadataCache target;
    private final List<QualifiedName> tables;
    private final List<String> queries;
    private final ConnectionLogger progress;
    /**
     * Volatile so that a cancel set from another thread is seen. It is read only after a step
     * ends, so the step in progress finishes first.
     */
    volatile boolean cancelled = false;

    public MetadataFetchTask(TableMetadataCache target,
        List<QualifiedName> tables, List<String> queries,
        ConnectionLogger progress) {
        this.target = target;
        this.tables = tables;
        this.queries = queries;
        this.progress = progress;
    }

    public Void fetchMetadata() throws InterruptedException {
        List<LoadTask> loadTasks = new ArrayList<>();
        for (var table : tables) {
            loadTasks.add(new LoadTask("Fetching schema for table " + table.getQualifiedName(),
                    () -> target.ensureLoaded(table)));
        }
        // An indexed loop, so the messages can number queries from 1; for example, the second of
        // three reads "query 2 of 3".
        for (int i = 0; i < queries.size(); ++i) {
            var query = queries.get(i);
            loadTasks.add(new LoadTask(
                String.format("Fetching query result metadata (query %d of %d)", i + 1, queries.size()),
                () -> target.ensureNamed(query)));
        }
        for (var task : loadTasks) {
            progress.info(task.description);
            // A failing step is logged and marked as failed, and the loop goes on to the next
            // step.
            try {
                task.action.run();
                progress.log(task.description, true, null, false);
            } catch(Exception x) {
                Logger.error(x);
                progress.log(task.description, false, x, false);
            }
            if(cancelled) {
                throw new InterruptedException();
            }
        }
        progress.flush();
        return null;
    }

    @Override public Void call() throws Exception {
        return fetchMetadata();
    }
}
