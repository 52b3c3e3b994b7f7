/*
 * Background task that removes several stored functions with one deleteMany on the system.js
 * collection of the given database. It matches "_id" against the whole list with $in and reports
 * the number of documents actually removed to the callback.
 */
package t3.utils.storedjs;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.result.DeleteResult;

import java.util.List;

import org.bson.Document;
import org.bson.conversions.Bson;

import t3.utils.bson2.tasks.AbstractTask;
import t3.utils.bson2.tasks.RunnableCallback;
import app.utils.connman.MongoConnection;

class DeleteFunctionsTask extends AbstractTask {
   final MongoConnection connection;
   final String scope;
   final List functionIds;
   final RunnableCallback callback;
   final MongoStoredFunctions store;

   DeleteFunctionsTask(MongoStoredFunctions store, MongoConnection connection, String scope, List functionIds, RunnableCallback callback) {
      this.store = store;
      this.connection = connection;
      this.scope = scope;
      this.functionIds = functionIds;
      this.callback = callback;
   }

   @Override
   public void execute() {
      MongoCollection coll = this.store.getCollection(this.connection, this.scope);
      Bson filter = new Document("_id", new Document("$in", this.functionIds));
      // Names with no document are simply not counted, and an empty list matches nothing, so the
      // reported count is 0.
      DeleteResult result = coll.deleteMany(filter);
      this.callback.onComplete(result.getDeletedCount());
   }
}
