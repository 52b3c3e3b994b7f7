/*
 * Loads one index definition by name through the connection's client. It stores the result in slot
 * 0 of a caller-supplied array, so another step holding the same array can read it after this task
 * runs.
 */
package eldanex.mongodb.app;

import t3.utils.bson2.tasks.AbstractTask;
import app.utils.connman.MongoConnection;
import t3.utils.index.IndexDefinition;

class FetchIndexInfoTask extends AbstractTask {

  final IndexDefinition[] resultHolder;
  final MongoConnection connection;
  final String database;
  final String collection;
  final String indexName;

  final AppController controller;


  FetchIndexInfoTask( AppController controller,
                      IndexDefinition[] resultHolder, MongoConnection connection,
                      final String database, final String collection, String indexName
  ) {
    this.controller = controller;
    this.resultHolder = resultHolder;
    this.connection = connection;
    this.database = database;
    this.collection = collection;
    this.indexName = indexName;
  }


  @Override
  public void execute() {

    // Whatever loadIndex returns, including null, overwrites slot 0.
    resultHolder[0] = IndexDefinition.loadIndex(
            connection.getMongoClient(),
            database, collection, indexName
    );

  }

}
