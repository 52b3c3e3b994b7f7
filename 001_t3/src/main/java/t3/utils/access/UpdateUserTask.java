package t3.utils.access;

import com.mongodb.client.MongoDatabase;

import app.utils.connman.MongoConnection;
import t3.utils.access.model.ConnectionUser;
import t3.utils.bson2.tasks.AbstractTask;

/**
 * Updates the user in the database. A renamed user is dropped under the old name and created
 * again under the new one, since the server cannot rename users.
 */
class UpdateUserTask extends AbstractTask {

    final MongoRoleManager owner;
    final MongoConnection connection;
    final String dbName;
    final ConnectionUser user;
    final String oldName;

    UpdateUserTask(MongoRoleManager owner, MongoConnection connection, String dbName, ConnectionUser user, String oldName) {
        this.owner = owner;
        this.connection = connection;
        this.dbName = dbName;
        this.user = user;
        this.oldName = oldName;
    }

    @Override
    public void execute() {
        MongoDatabase database = connection.getDatabase(dbName);
        // The comparison is case-sensitive, so a change of case alone counts as a rename. A null
        // oldName also takes the rename path.
        if (user.getName().equals(oldName)) {
            owner.updateUserOnServer(database, user);
        } else {
            // The old name is dropped first. If createUserOnServer then throws, the drop has
            // already happened.
            owner.dropUserOnServer(database, oldName);
            owner.createUserOnServer(database, user);
        }
    }
}
