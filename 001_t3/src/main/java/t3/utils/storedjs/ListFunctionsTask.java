/*
 * Background task that lists the names of all stored functions in the system.js collection, sorted
 * by "_id" ascending. It reports a timestamp first, then the complete list of names as strings
 * once the cursor is exhausted.
 */
package t3.utils.storedjs;

import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.bson2.tasks.AbstractTask;
import t3.utils.bson2.tasks.ListCallback;
import app.utils.connman.MongoConnection;

class ListFunctionsTask extends AbstractTask {
   final MongoConnection connection;
   final String scope;
   final ListCallback callback;
   final MongoStoredFunctions store;

   ListFunctionsTask(MongoStoredFunctions store, MongoConnection connection, String scope, ListCallback callback) {
      this.store = store;
      this.connection = connection;
      this.scope = scope;
      this.callback = callback;
   }

   @Override
   public void execute() {
      MongoCollection coll = this.store.getCollection(this.connection, this.scope);
      FindIterable iterable = coll.find().sort(new Document("_id", 1));
      // The Date is taken before any document is read, so it marks when the listing started.
      this.callback.onTimestamp(new Date());
      ArrayList functionNames = new ArrayList();
      Iterator iterator = iterable.iterator();

      while(iterator.hasNext()) {
         Document doc = (Document)iterator.next();
         Object idValue = doc.get("_id");
         // Documents without an "_id" are logged and skipped, so the list can be shorter than the
         // collection.
         if (idValue != null) {
            functionNames.add(idValue.toString());
         } else {
            Logger.error("Document with null _id found: " + doc);
         }
      }

      this.callback.onList(functionNames);
   }
}
