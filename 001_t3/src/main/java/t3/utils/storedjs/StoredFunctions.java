/*
 * Contract for managing named JavaScript functions in a database. The asynchronous operations
 * report through onSuccess and onError consumers, while saveFunctionNow performs the same save on
 * the calling thread and returns its outcome. The two default methods only adapt arguments to the
 * full save and to the batch delete.
 */
package t3.utils.storedjs;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import app.utils.connman.MongoConnection;

public interface StoredFunctions {
   /**
    * onSuccess receives the function names together with a Date.
    */
   void listFunctions(MongoConnection connection, String db, BiConsumer<List, Date> onSuccess, Consumer<Throwable> onError);

   void getFunction(MongoConnection connection, String db, String functionName, Consumer<String> onSuccess, Consumer<Throwable> onError);

   void getFunctions(MongoConnection connection, String db, List functionNames, Consumer<Map> onSuccess, Consumer<Throwable> onError);

   void functionExists(MongoConnection connection, String db, String functionName, Consumer<Boolean> onSuccess, Consumer<Throwable> onError);

   void deleteFunctions(MongoConnection connection, String db, List functionNames, Runnable onSuccess, Consumer<Throwable> onError);

   void saveFunction(MongoConnection connection, String db, String functionName, String functionCode, BooleanSupplier confirmOverwrite, Consumer<Boolean> onSuccess, Consumer<Throwable> onError);

   boolean saveFunctionNow(MongoConnection connection, String db, String functionName, String functionCode, BooleanSupplier confirmOverwrite);

   /**
    * Passes a null confirmOverwrite, which MongoStoredFunctions treats as permission to overwrite
    * an existing function without asking.
    */
   default void saveFunction(MongoConnection connection, String db, String functionName, String functionCode, Consumer<Boolean> onSuccess, Consumer<Throwable> onError) {
      this.saveFunction(connection, db, functionName, functionCode, (BooleanSupplier)null, onSuccess, onError);
   }

   /**
    * Wraps the single name in a one-element list so that deletion goes through deleteFunctions.
    */
   default void deleteFunction(MongoConnection connection, String db, String functionName, Runnable onSuccess, Consumer<Throwable> onError) {
      this.deleteFunctions(connection, db, Collections.singletonList(functionName), onSuccess, onError);
   }

   void renameFunction(MongoConnection connection, String db, String oldName, String newName, BooleanSupplier confirmOverwrite, Consumer<Boolean> onSuccess, Consumer<Throwable> onError);

   /**
    * MongoStoredFunctions returns "system.js", the collection every one of its tasks reads and
    * writes.
    */
   String getCollectionName();
}
