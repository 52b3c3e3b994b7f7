/*
 * Applies a collection rename to the main window: on success the tree item takes the new name, on
 * failure an error is shown. In both cases the database node is refreshed from the connection.
 */
package eldanex.mongodb.app;

import t3.utils.bson2.task.TaskRunnable;
import app.utils.connman.MongoConnection;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.CollectionNode;

class RenameCollectionDoneTask extends TaskRunnable {

  final CollectionNode collection;
  final String newName;
  final MongoConnection connection;
  final DatabaseNode database;
  
  final AppController controller;


  RenameCollectionDoneTask( AppController controller,  CollectionNode collection, String newName, 
                            MongoConnection connection, DatabaseNode database 
  ) {
    this.controller = controller;
    this.collection = collection;
    this.newName = newName;
    this.connection = connection;
    this.database = database;
  }


  @Override
  public void run() {
    if( !isFailed() ) {
      controller.appWindow.renameItem( collection, newName );
    } else {
      controller.appWindow.showCollectionError( getFailure() );
    }

    // Runs after either branch, so the tree is re-synced even when the rename failed.
    controller.appWindow.refreshDatabase( connection, database.getName() );
  }

}
