/*
 * Fills the given UserDirectory with the users of one database through the owner's loadUsers.
 */
package t3.utils.access;

import app.utils.connman.MongoConnection;
import t3.utils.access.model.UserDirectory;
import t3.utils.bson2.tasks.AbstractTask;

/**
 * Reads the users of a database into the directory given.
 */
class LoadUsersTask extends AbstractTask {

    final MongoRoleManager owner;
    final MongoConnection connection;
    final String dbName;
    final UserDirectory userDirectory;

    LoadUsersTask(MongoRoleManager owner, MongoConnection connection, String dbName, UserDirectory userDirectory) {
        this.owner = owner;
        this.connection = connection;
        this.dbName = dbName;
        this.userDirectory = userDirectory;
    }

    @Override
    public void execute() {
        // The directory is filled in place, and the database handle is looked up by name each time
        // execute runs.
        owner.loadUsers(connection.getDatabase(dbName), userDirectory);
    }
}
