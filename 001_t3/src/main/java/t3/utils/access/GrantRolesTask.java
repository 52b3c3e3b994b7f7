/*
 * Sends one grantRolesToUser command per user, in list order, to that user's own database,
 * granting every role in roles. It records progress in state shared with GrantRolesCompletionTask:
 * userHolder[0] names the user being processed and doneUsers collects the users whose command
 * returned ok.
 */
package t3.utils.access;

import com.mongodb.ReadPreference;
import com.mongodb.client.MongoDatabase;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import app.utils.connman.MongoConnection;
import t3.utils.access.model.ConnectionUser;
import t3.utils.access.model.Role;
import t3.utils.bson2.tasks.AbstractTask;
import t3.utils.result.ResultChecker;

class GrantRolesTask extends AbstractTask {

    final List users;
    final MongoConnection connection;
    final ConnectionUser[] userHolder;
    final List roles;
    final ArrayList doneUsers;
    final MongoRoleManager owner;

    GrantRolesTask(MongoRoleManager owner, List users, MongoConnection connection, ConnectionUser[] userHolder, List roles, ArrayList doneUsers) {
        this.owner = owner;
        this.users = users;
        this.connection = connection;
        this.userHolder = userHolder;
        this.roles = roles;
        this.doneUsers = doneUsers;
    }

    @Override
    public void execute() {
        // The first failing user ends the loop. Earlier users keep their grants and later users
        // get no command.
        for (Object user : users) {
            ConnectionUser connectionUser = (ConnectionUser) user;
            MongoDatabase userDatabase = connection.getDatabase(connectionUser.getDb());
            // This is set before the command runs, so a failed reply can be attributed to this
            // user.
            userHolder[0] = connectionUser;
            Document command = new Document().append("grantRolesToUser", connectionUser.getName());
            List roleDocs = new ArrayList();
            for (Object role : roles) {
                Role aRole = (Role) role;
                // The role array is rebuilt for every user. For example, roles r1 in admin and r2
                // in sales give [{role: r1, db: admin}, {role: r2, db: sales}].
                roleDocs.add(new Document().append("role", aRole.getName())
                        .append("db", aRole.getDb()));
            }
            command.append("roles", roleDocs);
            Document document = userDatabase.runCommand(command, ReadPreference.primary());
            if (!ResultChecker.isOk(document)) {
                throw new IllegalArgumentException(document.toJson());
            }
            // A user is added only after an ok reply, so doneUsers never holds the user whose
            // command failed.
            doneUsers.add(connectionUser);
        }
    }
}
