/*
 * Renames a collection within its own database through the MongoDB driver, using the names held by
 * the tree nodes.
 */
package eldanex.mongodb.app;

import com.mongodb.MongoNamespace;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.RenameCollectionOptions;

import org.bson.Document;

import t3.utils.bson2.tasks.AbstractTask;
import app.utils.connman.MongoConnection;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.CollectionNode;

class RenameCollectionTask extends AbstractTask {

  final MongoConnection connection;
  final DatabaseNode database;
  final CollectionNode collection;
  final String newName;
  
  final AppController controller;


  RenameCollectionTask( AppController controller, 
                        MongoConnection connection, final DatabaseNode database, 
                        final CollectionNode collection, final String newName ) {
    this.controller = controller;
    this.connection = connection;
    this.database = database;
    this.collection = collection;
    this.newName = newName;
  }


  @Override
  public void execute() {

    MongoCollection<Document> dbCollection = connection.getDatabase( database.getName() ).getCollection(collection.getName());
    String targetCollName = this.newName;
    // The target keeps the same database name, so only the collection name changes.
    String targetNamespace = database.getName();
    // With dropTarget false the server refuses the rename when the target exists, so the driver
    // throws instead of overwriting. Renaming a to b while b exists fails.
    dbCollection.renameCollection(
        new MongoNamespace( targetNamespace, targetCollName ),
        new RenameCollectionOptions().dropTarget( false )
    );
  }

}
