/*
 * Reads a collection's validation settings with a listCollections command filtered by name. Values
 * found are written into the ValidatorSettings object passed in, so the caller reads the result
 * from that object after execute. A reply that is not ok, or one that has no first batch, throws
 * IllegalStateException with the reply as JSON.
 */
package eldanex.mongodb.app;

import com.mongodb.client.MongoDatabase;

import org.bson.BsonArray;
import org.bson.BsonDocument;
import org.bson.BsonDouble;
import org.bson.Document;

import t3.eldanex.ui.collection.ValidatorSettings;
import t3.utils.bson2.tasks.AbstractTask;
import app.utils.connman.MongoConnection;

/**
 * Task that reads collection options from the server.
 */
class ReadCollectionOptionsTask extends AbstractTask {

  final MongoConnection connection;
  final String databaseName;
  final String collectionName;
  final ValidatorSettings collectionOptions;
  final AppController app;

  /**
   * Constructor.
   */
  ReadCollectionOptionsTask(
          AppController app,
          MongoConnection connection,
          String databaseName,
          String collectionName,
          ValidatorSettings collectionOptions) {

    this.app = app;
    this.connection = connection;
    this.databaseName = databaseName;
    this.collectionName = collectionName;
    this.collectionOptions = collectionOptions;
  }

  @Override
  public void execute() {

    MongoDatabase d = connection.getDatabase(databaseName);
    // The filter limits the listing to entries named exactly like the collection, so the first
    // batch is expected to hold at most one entry.
    Document filter = new Document("name", collectionName);

    // run query
    BsonDocument result = d.runCommand(
            new Document()
            .append("listCollections", 1)
            .append("filter", filter),
            BsonDocument.class);

    // The ok field must be a BSON double equal to 1.0. getDouble throws if ok is stored with
    // another type, and a missing cursor sends control to the else branch.
    if (result.containsKey("ok")
            && result.getDouble("ok").equals(new BsonDouble(1.0))
            && result.containsKey("cursor")) {

      // result is valid, take apart its contents
      BsonDocument cursor = result.getDocument("cursor");
      // Only firstBatch is read; no further batches are fetched from the cursor.
      if (cursor.containsKey("firstBatch") == false) {
        throw new IllegalStateException(cursor.toJson());
      }

      // find position of our element
      BsonArray listOfCollections = cursor.getArray("firstBatch");

      // A value of -1 means no entry matched. In that case nothing is written and the settings
      // keep their previous values.
      int indexOfCollection = -1;
      for (int i = 0; i < listOfCollections.size(); ++i) {

        BsonDocument e = listOfCollections.get(i).asDocument();
        String n = e.getString("name").getValue();
        // The name is compared again in code, so an entry with a different name in the batch is
        // skipped.
        if (collectionName.equals(n)) {
          indexOfCollection = i;
          break;
        }
      }

      // take apart information
      if (indexOfCollection >= 0) {
        // An entry without an options document leaves all three settings unchanged.
        if (listOfCollections.get(indexOfCollection).asDocument().containsKey("options")) {
          BsonDocument options
                  = listOfCollections.get(indexOfCollection).asDocument().getDocument("options");

          // Not every entry must be set!
          if (options.containsKey("validator")) {
            // Each key is copied only when present. For example, options holding only
            // validationAction "warn" update action and leave the existing document and level as
            // they were.
            collectionOptions.document = options.getDocument("validator");
          }
          if (options.containsKey("validationAction")) {
            collectionOptions.action = options.getString("validationAction").getValue();
          }
          if (options.containsKey("validationLevel")) {
            collectionOptions.level = options.getString("validationLevel").getValue();
          }
        }
      }
    } else {
      // This branch is reached when ok is missing, is not 1.0, or the cursor is absent.
      throw new IllegalStateException(result.toJson());
    }
  }
}
