/*
 * Drops each database in the given list, in list order, using the connection held by each database
 * node. Each database that was dropped is appended to a caller-supplied list.
 */
package eldanex.mongodb.app;

import com.mongodb.client.MongoDatabase;

import java.util.List;

import t3.utils.bson2.tasks.AbstractTask;
import app.utils.connman.MongoConnection;
import t3.utils.tree.DatabaseNode;

/**
 * Task that removes databases from a connection.
 */
class DropDatabasesTask extends AbstractTask {

  final List databasesToDrop;
  final List droppedDatabases;
  final AppController app;

  /**
   * Constructor.
   */
  DropDatabasesTask(
          AppController app,
          List databasesToDrop,
          List droppedDatabases) {

    this.app = app;
    this.databasesToDrop = databasesToDrop;
    this.droppedDatabases = droppedDatabases;
  }

  @Override
  public void execute() {
    for (DatabaseNode candidate :
        (List<DatabaseNode>) databasesToDrop) {

      // drop database
      MongoConnection connection = candidate.getConnection();
      // A node without a connection stops the whole loop with IllegalStateException. Databases
      // after it are left untouched.
      if (connection == null) {
        throw new IllegalStateException("No connection available for "
                + "database '" + candidate.getName() + "'");
      }

      MongoDatabase d = connection.getDatabase(candidate.getName());
      d.drop();

      // A node is appended only after drop succeeds, so the output list reflects what was actually
      // removed.
      droppedDatabases.add(candidate);
    }
  }
}
