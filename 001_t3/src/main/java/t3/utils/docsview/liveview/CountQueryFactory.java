/*
 * Supplies tasks that count the documents an aggregation would return. create wraps the factory in
 * a CountTask, which appends a counting stage and then calls createIterable to run the pipeline
 * with the factory's connection and query options.
 */
package t3.utils.docsview.liveview;

import com.mongodb.client.AggregateIterable;
import com.mongodb.client.MongoCollection;

import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

import app.utils.connman.MongoConnection;
import t3.utils.codec.query.AggregateQuery;
import t3.utils.bson2.tasks.AbstractTask;
import app.utils.docsview.ListenerFactory;

public final class CountQueryFactory implements ListenerFactory {
    final MongoConnection connectionManager;
    final AggregateQuery settings;

    public CountQueryFactory(MongoConnection connectionManager, AggregateQuery settings) {
        this.connectionManager = connectionManager;
        this.settings = settings;
    }

    /**
     * Takes the stages from the query argument but every option from settings. The counting
     * pipeline therefore runs with the same disk use, validation, collation and time limit as the
     * configured query.
     */
    final AggregateIterable createIterable(MongoCollection collection, AggregateQuery query) {
        AggregateIterable iter = collection
                .aggregate(query.getStages())
            .allowDiskUse(settings.getOptions().getAllowDiskUse())
            .bypassDocumentValidation(settings.getOptions().getBypassDocumentValidation())
            .collation(settings.getOptions().getCollation())
            .maxTime(settings.getOptions().getMaxTime(TimeUnit.MILLISECONDS), TimeUnit.MILLISECONDS);
        // Batch size is set only when configured; a null leaves the driver's default.
        if (settings.getOptions().getBatchSize() != null) {
            iter.batchSize(settings.getOptions().getBatchSize());
        }
        return iter;
    }

    @Override
    public AbstractTask create(BiConsumer c) {
        return new CountTask(this, c);
    }
}
