/*
 * Background task that loads the code of several stored functions at once. It passes a map from
 * each found "_id", as a string, to its code; names that match no document are simply absent from
 * the map.
 */
package t3.utils.storedjs;

import com.mongodb.client.MongoCollection;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.bson2.tasks.AbstractTask;
import t3.utils.bson2.tasks.SuccessFailureCallback;
import app.utils.connman.MongoConnection;

class GetFunctionsTask extends AbstractTask {
   final MongoConnection connection;
   final String scope;
   final List functionIds;
   final SuccessFailureCallback callback;
   final MongoStoredFunctions store;

   GetFunctionsTask(MongoStoredFunctions store, MongoConnection connection, String scope, List functionIds, SuccessFailureCallback callback) {
      this.store = store;
      this.connection = connection;
      this.scope = scope;
      this.functionIds = functionIds;
      this.callback = callback;
   }

   @Override
   public void execute() {
      MongoCollection coll = this.store.getCollection(this.connection, this.scope);
      Document query = new Document("_id", new Document("$in", this.functionIds));
      HashMap results = new HashMap();
      Iterator iterator = coll.find(query).iterator();

      while(iterator.hasNext()) {
         Document doc = (Document)iterator.next();

         // A document whose value cannot be extracted, for example one lacking "value", is logged
         // at debug level and left out rather than failing the whole batch.
         try {
            String code = this.store.extractValue(doc);
            results.put(doc.get("_id").toString(), code);
         } catch (Exception ex) {
            Logger.debug(ex);
         }
      }

      // An empty map is thrown as an error instead of being delivered; this covers an empty name
      // list, no matches, and every extraction failing.
      if (results.isEmpty()) {
         throw new IllegalStateException("No functions found");
      } else {
         this.callback.onResult(results);
      }
   }
}
