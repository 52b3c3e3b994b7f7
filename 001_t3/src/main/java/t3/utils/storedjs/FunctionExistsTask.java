/*
 * Background task that checks whether a stored function exists by looking up its "_id" in the
 * system.js collection of the given database. It passes true or false to the callback; a missing
 * name is a normal false result, not an error.
 */
package t3.utils.storedjs;

import com.mongodb.client.MongoCollection;

import org.bson.Document;

import t3.utils.bson2.tasks.AbstractTask;
import t3.utils.bson2.tasks.SuccessFailureCallback;
import app.utils.connman.MongoConnection;

class FunctionExistsTask extends AbstractTask {
   final MongoConnection connection;
   final String scope;
   final String functionId;
   final SuccessFailureCallback callback;
   final MongoStoredFunctions store;

   FunctionExistsTask(MongoStoredFunctions store, MongoConnection connection, String scope, String functionId, SuccessFailureCallback callback) {
      this.store = store;
      this.connection = connection;
      this.scope = scope;
      this.functionId = functionId;
      this.callback = callback;
   }

   @Override
   public void execute() {
      MongoCollection coll = this.store.getCollection(this.connection, this.scope);
      Document query = new Document("_id", this.functionId);
      Document doc = (Document)coll.find(query).first();
      this.callback.onResult(doc != null);
   }
}
