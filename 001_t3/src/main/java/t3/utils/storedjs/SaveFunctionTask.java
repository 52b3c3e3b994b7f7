/*
 * Background task that runs MongoStoredFunctions.saveFunctionNow with its stored arguments and
 * passes the boolean outcome to the callback. True means the code was written; false means
 * confirmOverwrite returned false or a non-duplicate write error was logged. A null name and
 * validation failures are thrown from saveFunctionNow and never reach onResult.
 */
package t3.utils.storedjs;

import java.util.function.BooleanSupplier;

import t3.utils.bson2.tasks.AbstractTask;
import t3.utils.bson2.tasks.SuccessFailureCallback;
import app.utils.connman.MongoConnection;

class SaveFunctionTask extends AbstractTask {
   final MongoConnection connection;
   final String scope;
   final String functionId;
   final String code;
   final BooleanSupplier confirmOverwrite;
   final SuccessFailureCallback callback;
   final MongoStoredFunctions store;

   SaveFunctionTask(MongoStoredFunctions store, MongoConnection connection, String scope, String functionId, String code, BooleanSupplier confirmOverwrite, SuccessFailureCallback callback) {
      this.store = store;
      this.connection = connection;
      this.scope = scope;
      this.functionId = functionId;
      this.code = code;
      this.confirmOverwrite = confirmOverwrite;
      this.callback = callback;
   }

   @Override
   public void execute() {
      boolean saved = this.store.saveFunctionNow(this.connection, this.scope, this.functionId, this.code, this.confirmOverwrite);
      this.callback.onResult(saved);
   }
}
