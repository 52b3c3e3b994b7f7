/*
 * Background task that loads one stored function's code by "_id" from the system.js collection and
 * passes the text from MongoStoredFunctions.extractValue to the callback. A vanished document and
 * a document without a "value" field are both thrown as IllegalStateException, each with its own
 * message, rather than reported through onResult.
 */
package t3.utils.storedjs;

import com.mongodb.client.MongoCollection;

import org.bson.Document;

import t3.utils.bson2.tasks.AbstractTask;
import t3.utils.bson2.tasks.SuccessFailureCallback;
import app.utils.connman.MongoConnection;

class GetFunctionTask extends AbstractTask {
   final MongoConnection connection;
   final String scope;
   final String functionId;
   final SuccessFailureCallback callback;
   final MongoStoredFunctions store;

   GetFunctionTask(MongoStoredFunctions store, MongoConnection connection, String scope, String functionId, SuccessFailureCallback callback) {
      this.store = store;
      this.connection = connection;
      this.scope = scope;
      this.functionId = functionId;
      this.callback = callback;
   }

   @Override
   public void execute() {
      MongoCollection coll = this.store.getCollection(this.connection, this.scope);
      Document selectedDoc = (Document)coll.find(new Document("_id", this.functionId)).first();
      if (selectedDoc == null) {
         throw new IllegalStateException("Selected function does not exist anymore.");
      } else if (selectedDoc.containsKey("value")) {
         this.callback.onResult(this.store.extractValue(selectedDoc));
      } else {
         throw new IllegalStateException("Selected function has no \"value\" field");
      }
   }
}
