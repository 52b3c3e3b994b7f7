/*
 * Updates the connection tree after an index operation and then reports the outcome. It reads the
 * shared droppedFlag to remove the dropped index's node, and adds a node for the new index when
 * the collection's children are already loaded. Last, it calls onFound with the index name on
 * success or onMissing with the failure.
 */
package eldanex.mongodb.app;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import t3.utils.bson2.task.TaskRunnable;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.IndexNode;
import app.utils.connman.MongoConnection;

class IndexLookupTask extends TaskRunnable {

  final MongoConnection connection;
  final String database;
  final String collection;
  final boolean[] droppedFlag;
  final String oldIndexName;
  final String indexName;
  final Function onFound;
  final Consumer onMissing;

  final AppController controller;


  IndexLookupTask( AppController controller,
                   MongoConnection connection, final String database,
                   final String collection, boolean[] droppedFlag, String oldIndexName,
                   String indexName, Function onFound, Consumer onMissing ) {
    this.controller = controller;
    this.connection = connection;
    this.database = database;
    this.collection = collection;
    this.droppedFlag = droppedFlag;
    this.oldIndexName = oldIndexName;
    this.indexName = indexName;
    this.onFound = onFound;
    this.onMissing = onMissing;
  }
  
  
  @Override
  public void run() {
   // Null when the collection is not in the tree; every tree change below is then skipped, but the
   // callbacks still run.
   final CollectionNode dbCollection = controller.findCollection( connection, database, collection );

    // if an index was deleted and the old node exists in the connection tree, remove it
    if ( droppedFlag[0] && dbCollection != null ) {
      // Removal happens even when the task failed, because the flag is set only after the drop has
      // already taken effect on the server.
      List<IndexNode> subItemsToRemove = new ArrayList<IndexNode>();
      IndexNode oldChild = dbCollection.getChild( oldIndexName );
      if ( oldChild != null ) {
        subItemsToRemove.add( oldChild );
        controller.appWindow.removeSubItems( subItemsToRemove );
      }
    }

    if ( !isFailed() ) {
      if ( dbCollection != null && dbCollection.hasLoadedChildren() ) {
        // display the new node in the connection tree
        if ( !dbCollection.hasChild( indexName ) ) {
          new IndexNode( indexName, dbCollection );
          controller.appWindow.getTreeView().getViewer().refresh( dbCollection, true );
          controller.appWindow.getTreeView().getViewer().update( dbCollection, null );
        }
      }
      // The value returned by onFound is ignored.
      onFound.apply( indexName );
    } else {
      onMissing.accept(getFailure());
    }
  }

}
