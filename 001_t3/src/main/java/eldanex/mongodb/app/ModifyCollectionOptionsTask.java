/*
 * Sends a collMod command that sets a collection's validator, validation level and validation
 * action from the given settings in one server call. A reply that AppController.isErrorResponse
 * flags is turned into an exception.
 */
package eldanex.mongodb.app;

import com.mongodb.client.MongoDatabase;

import org.bson.Document;

import t3.eldanex.ui.collection.ValidatorSettings;
import t3.utils.bson2.tasks.AbstractTask;
import app.utils.connman.MongoConnection;

/**
 * Task that modifies collection options on the server.
 */
class ModifyCollectionOptionsTask extends AbstractTask {

  final MongoConnection connection;
  final String databaseName;
  final String collectionName;
  final ValidatorSettings collectionOptions;
  final AppController app;

  /**
   * Constructor.
   */
  ModifyCollectionOptionsTask(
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
    Document options = new Document();
    // The command name must be the first key of the command document. Document keeps insertion
    // order, so appending collMod first makes it the command.
    options.append("collMod", collectionName);
    options.append("validator", collectionOptions.document);
    options.append("validationLevel", collectionOptions.level);
    options.append("validationAction", collectionOptions.action);
    Document result = d.runCommand(options);

    if (AppController.isErrorResponse(result)) {
      // The whole server reply, as JSON, becomes the exception message.
      throw new IllegalArgumentException(result.toJson());
    }
  }
}
