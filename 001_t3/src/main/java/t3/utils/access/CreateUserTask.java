/*
 * Creates one user, leaving the command and its checks to the owner's createUserOnServer.
 */
package t3.utils.access;

import app.utils.connman.MongoConnection;
import t3.utils.access.model.ConnectionUser;
import t3.utils.bson2.tasks.AbstractTask;

/**
 * Creates the user in the database.
 */
class CreateUserTask extends AbstractTask {

    final MongoRoleManager owner;
    final MongoConnection connection;
    final String dbName;
    final ConnectionUser user;

    CreateUserTask(MongoRoleManager owner, MongoConnection connection, String dbName, ConnectionUser user) {
        this.owner = owner;
        this.connection = connection;
        this.dbName = dbName;
        this.user = user;
    }

    @Override
    public void execute() {
        // The database comes from dbName, not from the user's db field, so the caller decides
        // where the user is created.
        owner.createUserOnServer(connection.getDatabase(dbName), user);
    }
}
