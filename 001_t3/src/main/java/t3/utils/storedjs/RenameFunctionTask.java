/*
 * Background task that renames a stored function by copying its "value" to a document under the
 * new "_id" and then deleting the old document. A missing old name is thrown as
 * IllegalArgumentException, and renaming to the same name reports true with no writes. The copy
 * happens before the delete, so a failed copy leaves the original in place.
 */
package t3.utils.storedjs;

import com.mongodb.ErrorCategory;
import com.mongodb.MongoWriteException;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.UpdateOptions;

import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.bson2.tasks.AbstractTask;
import t3.utils.bson2.tasks.SuccessFailureCallback;
import app.utils.connman.MongoConnection;

class RenameFunctionTask extends AbstractTask {
   final MongoConnection connection;
   final String scope;
   final String oldId;
   final String newId;
   final BooleanSupplier confirmOverwrite;
   final SuccessFailureCallback callback;
   final MongoStoredFunctions store;

   RenameFunctionTask(MongoStoredFunctions store, MongoConnection connection, String scope, String oldId, String newId, BooleanSupplier confirmOverwrite, SuccessFailureCallback callback) {
      this.store = store;
      this.connection = connection;
      this.scope = scope;
      this.oldId = oldId;
      this.newId = newId;
      this.confirmOverwrite = confirmOverwrite;
      this.callback = callback;
   }

   @Override
   public void execute() {
      MongoCollection coll = this.store.getCollection(this.connection, this.scope);
      Document query = new Document("_id", this.oldId);
      Document doc = (Document)coll.find(query).first();
      if (doc == null) {
         throw new IllegalArgumentException("Function " + this.oldId + " not found");
      } else {
         if (this.oldId.equals(this.newId)) {
            this.callback.onResult(true);
            return;
         }

         try {
            Document newDoc = (new Document("_id", this.newId)).append("value", doc.get("value"));
            coll.insertOne(newDoc);
         } catch (MongoWriteException ex) {
            if (!ErrorCategory.DUPLICATE_KEY.equals(ex.getError().getCategory())) {
               // Other write errors are logged and the rename is reported as failed; the old
               // document is kept.
               Logger.error(ex, "Write Exception occurred during rename function");
               this.callback.onResult(false);
               return;
            } else {
               // When the new name is taken, a null confirmOverwrite overwrites without asking. A
               // supplier returning false stops with false and leaves both documents untouched.
               if (this.confirmOverwrite != null && !this.confirmOverwrite.getAsBoolean()) {
                  this.callback.onResult(false);
                  return;
               }

               UpdateOptions updateOptions = (new UpdateOptions()).upsert(true);
               Document filter = new Document("_id", this.newId);
               Document update = new Document("$set", new Document("value", doc.get("value")));
               coll.updateOne(filter, update, updateOptions);
            }
         }

         // The delete filter is the whole fetched document. It therefore removes the old entry
         // only if its "_id" and "value" still match what was read at the start.
         coll.deleteOne(doc);
         this.callback.onResult(true);
      }
   }
}
