/*
 * Counts the results of the factory's aggregation and reports them to a BiConsumer. It passes
 * either the count with a null error, or null with the exception that stopped it.
 */
package t3.utils.docsview.liveview;

import java.util.function.BiConsumer;

import org.bson.Document;

import t3.utils.connman.version.ServerVersion;
import t3.utils.codec.query.AggregateQuery;
import t3.utils.bson2.tasks.AbstractTask;
class CountTask extends AbstractTask {
    final BiConsumer consumer;
    final CountQueryFactory factory;

    CountTask(CountQueryFactory factory, BiConsumer consumer) {
        this.factory = factory;
        this.consumer = consumer;
    }


    @Override
    public void execute() {
        try {
            // The counting stage is appended to the object copyAggregate returns, not to
            // factory.settings.
            AggregateQuery q = factory.settings.copyAggregate();
            com.mongodb.client.MongoCollection c = factory.connectionManager.getDatabase(q.getDatabase()).getCollection(q.getCollection());

            String counter = "count";

            // Servers from 3.4 on get a $count stage; older ones get a $group on a null _id
            // summing 1 per document. Both yield one document holding the total under "count".
            if (factory.connectionManager.isEffectiveVersionOrLater(ServerVersion.of(3, 4))) {
                q.addStage("$count", counter);
            } else {
                q.addStage("$group", new Document("_id",null).append(counter, new Document("$sum",1)));
            }
            Document result = (Document)factory.createIterable(c, q).first();
            // With no matching documents the pipeline returns no document, first() gives null and
            // the count stays 0.
            long r = 0;

            if (result != null && result.containsKey(counter)) {
                // Parsing the string form accepts whichever numeric type the server returned.
                r = Long.parseLong(result.get(counter).toString());
            }
            consumer.accept(r,null);
        } catch (Exception e) {
            consumer.accept(null,e);
        }
    }
}
