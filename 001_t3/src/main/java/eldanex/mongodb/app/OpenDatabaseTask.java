package eldanex.mongodb.app;

import t3.utils.bson2.tasks.AbstractTask;
import app.utils.connman.MongoConnection;

/**
 * Task that opens a database on a connection.
 */
class OpenDatabaseTask extends AbstractTask {

  final MongoConnection connection;
  final String databaseName;
  final AppController app;

  OpenDatabaseTask(AppController app, MongoConnection connection, String databaseName) {
    this.app = app;
    this.connection = connection;
    this.databaseName = databaseName;
  }

  @Override
  public void execute() {

    // obtain the database from the connection; the result is not needed
    connection.getDatabase(databaseName);
  }
}
