/*
 * Runs an index build on one collection as a task. It can first drop an existing index by name,
 * then creates the new index and confirms it by listing indexes. The one-element droppedFlag array
 * is shared with the caller, so a later step can see whether a drop happened.
 */
package eldanex.mongodb.app;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.IndexOptions;

import org.bson.Document;

import t3.utils.bson2.tasks.AbstractTask;
import app.utils.connman.MongoConnection;

class CreateIndexTask extends AbstractTask {
  final MongoConnection connection;
  final String database;
  final String collection;
  final boolean dropExisting;
  final String oldIndexName;
  /**
   * Slot 0 is set to true when the old index is dropped; this class never resets it.
   */
  final boolean[] droppedFlag;
  final Document keys;
  final IndexOptions indexOptions;
  final String indexName;
  
  final AppController controller;


  CreateIndexTask( AppController controller,
                   MongoConnection connection, final String database,
                   final String collection, boolean dropExisting, String oldIndexName,
                   boolean[] droppedFlag,
                   Document keys, IndexOptions indexOptions, String indexName ) {
    this.controller = controller;
    this.connection = connection;
    this.database = database;
    this.collection = collection;
    this.dropExisting = dropExisting;
    this.oldIndexName = oldIndexName;
    this.droppedFlag = droppedFlag;
    this.keys = keys;
    this.indexOptions = indexOptions;
    this.indexName = indexName;
  }


  @Override
  public void execute() {

    MongoCollection<Document> collectionNode = connection.getDatabase(database).getCollection(collection);

    if (dropExisting) {
      // find the index with 'oldIndexName' and drop it if it exists
      for( Document idx : collectionNode.listIndexes() ) {
        // oldIndexName must be non-null whenever dropExisting is true, because equals is called on
        // it.
        if(oldIndexName.equals(idx.getString("name"))) {
          collectionNode.dropIndex(oldIndexName);
          droppedFlag[0] = true;
        }
      }
    }

    // create the index
    collectionNode.createIndex(keys, indexOptions);

    boolean indexCreated = false;
    // indexName must match the name the server assigns: the one in indexOptions, or the default
    // built from the keys, such as a_1 for {a: 1}. Otherwise the check fails even after a
    // successful build.
    for( Document idx : collectionNode.listIndexes() ) {
      if(indexName.equals(idx.getString("name"))) {
        indexCreated = true;
        break;
      }
    }

    if(!indexCreated) {
      throw new IllegalArgumentException(
              "The build returned no error, but the new index was not created.\n"
                      + "Probably, another index with the exact same key set already exists."
      );
    }
  }
}
