/*
 * Drops each user in the list from one database, in list order, through the owner's
 * dropUserOnServer.
 */
package t3.utils.access;

import java.util.ArrayList;
import java.util.List;

import com.mongodb.client.MongoDatabase;

import app.utils.connman.MongoConnection;
import t3.utils.access.model.ConnectionUser;
import t3.utils.bson2.tasks.AbstractTask;

/**
 * Drops the users one by one; the holder names the user being dropped and the done list the
 * users dropped so far.
 */
class DropUsersTask extends AbstractTask {

    final MongoRoleManager owner;
    final MongoConnection connection;
    final String dbName;
    final List users;
    final ConnectionUser[] userHolder;
    final ArrayList doneUsers;

    DropUsersTask(MongoRoleManager owner, MongoConnection connection, String dbName, List users, ConnectionUser[] userHolder, ArrayList doneUsers) {
        this.owner = owner;
        this.connection = connection;
        this.dbName = dbName;
        this.users = users;
        this.userHolder = userHolder;
        this.doneUsers = doneUsers;
    }

    @Override
    public void execute() {
        MongoDatabase database = connection.getDatabase(dbName);
        for (Object user : users) {
            // Each element must be a ConnectionUser, or the cast throws ClassCastException.
            ConnectionUser connectionUser = (ConnectionUser) user;
            // Set before the drop, so if dropUserOnServer throws, the holder names the user that
            // failed.
            userHolder[0] = connectionUser;
            owner.dropUserOnServer(database, connectionUser.getName());
            // Added only after the drop returns. With [a, b, c] and a throw on b, doneUsers is
            // [a], the holder holds b and c is never tried.
            doneUsers.add(connectionUser);
        }
    }
}
