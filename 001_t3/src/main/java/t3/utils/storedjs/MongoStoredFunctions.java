/*
 * Stores, validates, lists, renames and deletes server-side JavaScript functions kept as documents
 * in a database's system.js collection, with the name in "_id" and the code in "value". Each
 * asynchronous method wraps its success and error consumers in a callback object, builds the
 * matching task with this instance and passes both to AsyncRunner.run. The tasks then call back
 * into getCollection and extractValue. saveFunctionNow is the synchronous core that
 * SaveFunctionTask runs, and it rejects code that fails validateScript.
 */
package t3.utils.storedjs;

import com.mongodb.ErrorCategory;
import com.mongodb.MongoWriteException;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.UpdateOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.bson.Document;
import org.bson.types.Code;
import org.pmw.tinylog.Logger;

import t3.utils.bson2.script.parser.Argument;
import t3.utils.bson2.script.parser.FunctionDefinition;
import t3.utils.bson2.script.parser.Parser;
import t3.utils.bson2.script.parser.ScriptLexer;
import t3.utils.bson2.script.parser.ScriptParseResult;
import t3.utils.bson2.script.parser.TokenStream;
import t3.utils.bson2.async.AsyncRunner;
import t3.utils.bson2.tasks.ListCallback;
import t3.utils.bson2.tasks.RunnableCallback;
import t3.utils.bson2.tasks.SuccessFailureCallback;
import app.utils.connman.MongoConnection;

public class MongoStoredFunctions implements StoredFunctions {
   protected static final String VALUE_FIELD = "value";
   /**
    * Upper bound on how many distinct error line numbers are collected and shown;
    * ErrorLineCollector reads it directly.
    */
   public static final int MAX_ERROR_LINES = 3;

   // parses both as plain script and as function declaration, keeping the result with fewer errors
   protected List validateScript(String script) {
      List errors = this.collectErrors(script, false);
      if (!errors.isEmpty()) {
         List functionErrors = this.collectErrors(script, true);
         // Only a strictly smaller count switches lists. If the plain parse gives 2 errors and the
         // function parse gives 1, the function list is returned; a 1–1 tie keeps the plain-script
         // errors.
         if (errors.size() > functionErrors.size()) {
            return functionErrors;
         }
      }

      return errors;
   }

   /**
    * Tokenizes and parses the script in the chosen mode and turns the outcome into user-facing
    * messages; an empty list means the script passed.
    */
   protected List collectErrors(String script, boolean isFunctionDeclaration) {
      List errors = new ArrayList();
      ScriptLexer lexer = (new ScriptLexer(script)).withFunctionDeclaration(isFunctionDeclaration);
      TokenStream tokenStream = lexer.tokenize();
      Parser parser = new Parser(tokenStream);
      ScriptParseResult result = parser.parse();
      Argument ruleCtx = result.argument();
      // When the top-level argument is not a FunctionDefinition, a fixed hint is added and the
      // line scan is skipped.
      if (!(ruleCtx instanceof FunctionDefinition)) {
         errors.add("Not a valid function expression. e.g. function (x, y) { return x+y; }");
      } else {
         Set errLines = new HashSet();
         ParseTreeWalker walker = ParseTreeWalker.DEFAULT;
         walker.walk(new ErrorLineCollector(this, errLines), ruleCtx);
         if (!errLines.isEmpty()) {
            int count = Math.min(MAX_ERROR_LINES, errLines.size());
            ArrayList previewLines = new ArrayList(errLines);
            previewLines = new ArrayList(previewLines.subList(0, count));
            Collections.sort(previewLines);
            String msg = "Errors detected at line(s): " + String.join(", ", previewLines);
            // "..." is appended once three lines are kept, because reaching the cap means further
            // error lines may have been dropped.
            if (previewLines.size() >= MAX_ERROR_LINES) {
               msg = msg + "...";
            }

            errors.add(msg);
         }
      }

      // The "Invalid javascript code" heading goes at index 0 whenever the parser counted syntax
      // errors or a message was added. A non-function script therefore yields two entries, the
      // heading and the hint, while syntax errors with no flagged line yield the heading alone.
      if (result.getNumberOfSyntaxErrors() > 0 || !errors.isEmpty()) {
         errors.add(0, "Invalid javascript code");
      }

      return errors;
   }

   /**
    * Opens the collection named by getCollectionName inside database db; every task reaches the
    * store through here.
    */
   final MongoCollection getCollection(MongoConnection connection, String db) {
      return connection.getDatabase(db).getCollection(this.getCollectionName());
   }

   @Override
   public String getCollectionName() {
      return "system.js";
   }

   @Override
   public void getFunction(MongoConnection connection, String db, String functionName, Consumer onSuccess, Consumer onError) {
      SuccessFailureCallback callback = new SuccessFailureCallback(onSuccess, onError);
      GetFunctionTask task = new GetFunctionTask(this, connection, db, functionName, callback);
      AsyncRunner.run(task, null, callback);
   }

   @Override
   public void getFunctions(MongoConnection connection, String db, List functionNames, Consumer onSuccess, Consumer onError) {
      SuccessFailureCallback callback = new SuccessFailureCallback(onSuccess, onError);
      GetFunctionsTask task = new GetFunctionsTask(this, connection, db, functionNames, callback);
      AsyncRunner.run(task, null, callback);
   }

   /**
    * Returns the code text when "value" is stored as BSON Code, and toString of any other type. A
    * missing or null value throws NullPointerException at the getClass call in the log line.
    */
   final String extractValue(Document doc) {
      Object value = doc.get("value");
      Logger.debug("Object type is: {0}", value.getClass());
      return value instanceof Code ? ((Code)value).getCode() : value.toString();
   }

   @Override
   public void deleteFunctions(MongoConnection connection, String db, List functionNames, Runnable onSuccess, Consumer onError) {
      RunnableCallback callback = new RunnableCallback(onSuccess, onError);
      DeleteFunctionsTask task = new DeleteFunctionsTask(this, connection, db, functionNames, callback);
      AsyncRunner.run(task, null, callback);
   }

   @Override
   public void listFunctions(MongoConnection connection, String db, BiConsumer onSuccess, Consumer onError) {
      ListCallback callback = new ListCallback(onSuccess, onError);
      ListFunctionsTask task = new ListFunctionsTask(this, connection, db, callback);
      AsyncRunner.run(task, null, callback);
   }

   @Override
   public void functionExists(MongoConnection connection, String db, String functionName, Consumer onSuccess, Consumer onError) {
      SuccessFailureCallback callback = new SuccessFailureCallback(onSuccess, onError);
      FunctionExistsTask task = new FunctionExistsTask(this, connection, db, functionName, callback);
      AsyncRunner.run(task, null, callback);
   }

   /**
    * Throws IllegalArgumentException for a null name, or for code with validation errors, with the
    * messages joined by blank lines. With confirmOverwrite null it upserts at once and overwrites
    * any existing function. Otherwise it tries a plain insert first, so that an existing name can
    * be detected.
    */
   @Override
   public boolean saveFunctionNow(MongoConnection connection, String db, String functionName, String functionCode, BooleanSupplier confirmOverwrite) {
      if (functionName == null) {
         throw new IllegalArgumentException("Function name cannot be null");
      } else {
         // Wrapping the text as BSON Code stores it with the JavaScript code type, which
         // extractValue turns back into a string.
         Code codeObj = new Code(functionCode);
         List errors = this.validateScript(functionCode);
         if (!errors.isEmpty()) {
            throw new IllegalArgumentException(String.join("\n\n", errors));
         } else {
            MongoCollection coll = this.getCollection(connection, db);
            UpdateOptions updateOptions = (new UpdateOptions()).upsert(true);
            Document query = new Document("_id", functionName);
            Document update = new Document("$set", new Document("value", codeObj));
            if (confirmOverwrite == null) {
               coll.updateOne(query, update, updateOptions);
               return true;
            } else {
               try {
                  Document functionDoc = (new Document("_id", functionName)).append("value", codeObj);
                  coll.insertOne(functionDoc);
                  return true;
               } catch (MongoWriteException ex) {
                  // A duplicate "_id" means the name is taken, and confirmOverwrite then decides.
                  // A true answer upserts the new value; a false answer returns false with nothing
                  // written. Any other write error is logged and also returns false.
                  if (ErrorCategory.DUPLICATE_KEY.equals(ex.getError().getCategory())) {
                     if (confirmOverwrite.getAsBoolean()) {
                        coll.updateOne(query, update, updateOptions);
                        return true;
                     } else {
                        return false;
                     }
                  } else {
                     Logger.error(ex, "Write Exception occurred save function");
                     return false;
                  }
               }
            }
         }
      }
   }

   /**
    * Runs saveFunctionNow inside a SaveFunctionTask via AsyncRunner, so validation failures are
    * thrown in the task, not from this call.
    */
   @Override
   public void saveFunction(MongoConnection connection, String db, String functionName, String functionCode, BooleanSupplier confirmOverwrite, Consumer onSuccess, Consumer onError) {
      SuccessFailureCallback callback = new SuccessFailureCallback(onSuccess, onError);
      SaveFunctionTask task = new SaveFunctionTask(this, connection, db, functionName, functionCode, confirmOverwrite, callback);
      AsyncRunner.run(task, null, callback);
   }

   /**
    * Delegates to RenameFunctionTask, which consults confirmOverwrite only when the new name
    * already exists.
    */
   @Override
   public void renameFunction(MongoConnection connection, String db, String oldName, String newName, BooleanSupplier confirmOverwrite, Consumer onSuccess, Consumer onError) {
      SuccessFailureCallback callback = new SuccessFailureCallback(onSuccess, onError);
      RenameFunctionTask task = new RenameFunctionTask(this, connection, db, oldName, newName, confirmOverwrite, callback);
      AsyncRunner.run(task, null, callback);
   }
}
